/*
 * Test base that stands in for React Native's runtime. Before each test it swaps
 * Arguments.createMap for plain Java maps and builds a MainActivity. It ties a
 * ReactApplicationContext to a mocked CatalystInstance whose JS modules are the two recording
 * mocks, then makes the activity current. Helpers fetch modules the way the app registers them,
 * record what a promise resolved with, and pump the main looper until a condition holds. The
 * tearDown must run after each test, because the static mock is bound to the thread.
 */
package com.selbetra.roadbit;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.selbetra.roadbit.nativecode.SRNativeCodePackage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does React Native's part: a ReactApplicationContext on MainActivity whose JS side is a pair of
 * recording mocks, and Arguments maps that need no native library.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReactTestBase {
    /**
     * Mockito refuses a second static mock of the same class on one thread, so this must be closed
     * after every test.
     */
    protected MockedStatic<Arguments> arguments;
    protected MainActivity activity;
    protected ReactApplicationContext reactContext;
    /**
     * Map views report through receiveEvent(tag, name, map), and device events through emit(name,
     * params); tests verify against these two mocks.
     */
    protected final RCTEventEmitter viewEvents = mock(RCTEventEmitter.class);
    protected final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEvents = mock(DeviceEventManagerModule.RCTDeviceEventEmitter.class);

    @Before
    public void setUpReact() {
        arguments = mockStatic(Arguments.class);
        // thenAnswer builds a new map on every call, so maps from separate createMap calls never
        // share state.
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        activity = Robolectric.buildActivity(MainActivity.class).get();
        CatalystInstance catalyst = mock(CatalystInstance.class);
        ReactQueueConfiguration queues = mock(ReactQueueConfiguration.class);
        // Queue threads are mocked so the context can initialize. Any task handed to these mocks
        // is dropped, not run.
        when(queues.getUIQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getNativeModulesQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getJSQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(catalyst.getReactQueueConfiguration()).thenReturn(queues);
        // ReactContext.getJSModule delegates to the catalyst, so these stubs decide what emitters
        // native code gets; any other JS module class returns null.
        when(catalyst.getJSModule(RCTEventEmitter.class)).thenReturn(viewEvents);
        when(catalyst.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)).thenReturn(deviceEvents);
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        reactContext.initializeWithInstance(catalyst);
        // Makes the activity the context's current activity, which modules see through
        // getCurrentActivity.
        reactContext.onHostResume(activity);
    }

    @After
    public void tearDownReact() {
        arguments.close();
    }

    /** What the last promise from promise() resolved with. */
    protected Object resolved;

    /** A new promise each call: a promise resolves once. */
    protected Promise promise() {
        // A rejection stores the string "rejected", so flag() then fails with ClassCastException
        // instead of reading a flag.
        return new PromiseImpl(args -> resolved = args[0], args -> resolved = "rejected");
    }

    protected String flag() {
        // Throws NullPointerException when nothing has resolved since resolved was last cleared.
        return ((ReadableMap) resolved).getString("flag");
    }

    /** The app's own package, as MainApplication hands it to React Native. */
    protected SRNativeCodePackage appPackage() throws ReflectiveOperationException {
        // getPackages is protected in ReactNativeHost, hence the reflection. This needs
        // Robolectric's application to be MainApplication.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        ReactNativeHost host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        for (Object reactPackage : (List<?>) getPackages.invoke(host)) {
            if (reactPackage instanceof SRNativeCodePackage) {
                return (SRNativeCodePackage) reactPackage;
            }
        }
        throw new AssertionError("MainApplication does not hand React Native the app's package");
    }

    /** The module of that class, as the app's package creates it. */
    protected <T extends NativeModule> T module(Class<T> type) throws ReflectiveOperationException {
        // Returns the first module of the requested type from a freshly created list.
        for (NativeModule module : appPackage().createNativeModules(reactContext)) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        throw new AssertionError(type + " is not in the package");
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep followed by a looper idle. The sleep lets
        // background threads progress and the idle runs what they posted. It returns quietly on
        // timeout, so callers must assert afterward.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
