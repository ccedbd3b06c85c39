/*
 * Bridges native code to JavaScript listeners by turning a string map into a React map and
 * emitting it as a device event. The emit helper is static and takes the context as an argument,
 * so callers need no module instance.
 */
package com.selbetra.roadbit.nativecode.SREventEmitter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

/**
 * Sends device events to JS, which listens through this module's name.
 */
public class SREventEmitterModule extends ReactContextBaseJavaModule {
    /**
     * JS listeners subscribe with this exact string; SRNativeUtilModuleTest checks emits under it.
     */
    public static final String EVENT_JUMPPAGEWITHINFOMAP = "jumpPageWithInfoMap";

    public SREventEmitterModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SREventEmitterModule";
    }

    /**
     * Each entry is copied as a string, and an empty map emits empty params. A null map throws
     * NullPointerException at entrySet. The context's JS side must already be running for
     * getJSModule to return an emitter.
     */
    public static void emitJumpPageWithInfoMap(ReactContext context, Map<String, String> infoMap) {
        WritableMap params = Arguments.createMap();
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT_JUMPPAGEWITHINFOMAP, params);
    }
}
