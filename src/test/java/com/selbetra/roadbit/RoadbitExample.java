/*
 * Runs the modules in a fixed order: a preference write and read, and a location check before and
 * after a grant. Next come a test emit, map view creation, a simulated network fix, and the
 * searchAddress and animateTo commands. It ends by printing every invocation the two event mocks
 * recorded. It asserts nothing; the output is the result.
 */
package com.selbetra.roadbit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.touch.JSResponderHandler;
import com.selbetra.roadbit.nativecode.SRNativeUtil.SRNativeUtilModule;
import com.selbetra.roadbit.nativecode.SRSharedPreferences.SharedPreferencesModule;
import com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager.SRTencentMapView;
import com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager.SRTencentMapViewManager;

import org.junit.Test;
import org.mockito.Mockito;
import org.mockito.invocation.Invocation;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: React Native's JavaScript engine cannot run here, so this does its part. It takes
 * MainApplication's package, creates the modules and the map view on MainActivity, calls them as
 * JavaScript would and prints what came back and which events arrived. Run it with the README's
 * start command.
 */
public class RoadbitExample extends ReactTestBase {
    private static Promise print(String call) {
        // Both callbacks print args[0], prefixed by the call name, with "failed" marking a
        // rejection.
        return new PromiseImpl(args -> System.out.println(call + " -> " + args[0]), args -> System.out.println(call + " failed: " + args[0]));
    }

    @Test
    public void start() throws Exception {
        SharedPreferencesModule prefs = module(SharedPreferencesModule.class);
        // Put and get go through the same module instance.
        prefs.put("city", "杭州");
        prefs.get("city", print("SharedPreferencesModule.get(city)"));

        SRNativeUtilModule util = module(SRNativeUtilModule.class);
        // Nothing is granted yet, so this answer shows the ungranted state; the next check follows
        // the shadow grant.
        util.checkLocationPermission(print("SRNativeUtilModule.checkLocationPermission()"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        util.checkLocationPermission(print("SRNativeUtilModule.checkLocationPermission() after the grant"));
        // Goes to the deviceEvents mock and shows up in the device-event printout at the end.
        util.emitTest("hello", null);

        SRTencentMapViewManager manager = null;
        // Keeps the last manager in the list; the package supplies only one. An empty list would
        // leave null and fail at createView.
        for (ViewManager viewManager : appPackage().createViewManagers(reactContext)) {
            manager = (SRTencentMapViewManager) viewManager;
        }
        // Tag 7 is the id the view's events carry as the first receiveEvent argument.
        SRTencentMapView map = (SRTencentMapView) manager.createView(7, new ThemedReactContext(reactContext, activity), null, null, new JSResponderHandler());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        // Location was granted above, so the map can receive this fix; the idle delivers it on the
        // main looper.
        shadowOf((LocationManager) activity.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // searchAddress takes a JSON string of the point, and animateTo takes a map plus a 300
        // duration.
        manager.receiveCommand(map, manager.getCommandsMap().get("searchAddress"), JavaOnlyArray.of("{\"latitude\":30.27,\"longitude\":120.15}"));
        manager.receiveCommand(map, manager.getCommandsMap().get("animateTo"), JavaOnlyArray.of(JavaOnlyMap.of("latitude", 30.3, "longitude", 120.2), 300));

        // For emit, argument 0 is the event name and argument 1 the params.
        for (Invocation event : Mockito.mockingDetails(deviceEvents).getInvocations()) {
            System.out.println("device event " + event.getArguments()[0] + ": " + event.getArguments()[1]);
        }
        for (Invocation event : Mockito.mockingDetails(viewEvents).getInvocations()) {
            // For receiveEvent, argument 0 is the tag, 1 the event name and 2 the map.
            System.out.println("map event " + event.getArguments()[1] + ": " + event.getArguments()[2]);
        }
    }
}
