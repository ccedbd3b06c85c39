/*
 * Gives React Native the app's native layer. It supplies five bridge modules for preferences,
 * utilities, APK updates, WeChat payment and event emitting, plus the map view manager. Every
 * module is built around the context React Native passes in.
 */
package com.selbetra.roadbit.nativecode;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.selbetra.roadbit.nativecode.SREventEmitter.SREventEmitterModule;
import com.selbetra.roadbit.nativecode.SRNativeUtil.SRNativeUtilModule;
import com.selbetra.roadbit.nativecode.SRSharedPreferences.SharedPreferencesModule;
import com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager.SRTencentMapViewManager;
import com.selbetra.roadbit.nativecode.SRUpdateApk.SRUpdateApkModule;
import com.selbetra.roadbit.nativecode.SRWXAPI.SRWXAPIModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands React Native every native module and the map view manager.
 */
public class SRNativeCodePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new instances. ReactTestBase.module calls this once per lookup, so
        // every lookup yields a fresh module bound to the given context.
        return Arrays.<NativeModule>asList(
                new SharedPreferencesModule(reactContext),
                new SRNativeUtilModule(reactContext),
                new SRUpdateApkModule(reactContext),
                new SRWXAPIModule(reactContext),
                new SREventEmitterModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The list holds exactly one manager. SRTencentMapViewTest takes get(0) and RoadbitExample
        // casts every element to SRTencentMapViewManager, so adding a second manager breaks both.
        return Collections.<ViewManager>singletonList(new SRTencentMapViewManager());
    }
}
