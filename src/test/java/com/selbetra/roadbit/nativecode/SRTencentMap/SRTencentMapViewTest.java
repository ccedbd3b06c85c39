/*
 * Exercises the map view as React Native would use it, through the manager from the app's package.
 * It covers the location permission request and answer, simulated fixes, props, commands, cabinet
 * markers with routes and updates, reverse geocoding and teardown. Each check reads the TencentMap
 * state or verifies receiveEvent on the view-event mock under TAG. Helpers wrap props, commands,
 * fixes and permission answers so each test reads as a sequence of host actions.
 */
package com.selbetra.roadbit.nativecode.SRTencentMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.selbetra.roadbit.R;
import com.selbetra.roadbit.ReactTestBase;
import com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager.SRTencentMapView;
import com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager.SRTencentMapViewManager;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

public class SRTencentMapViewTest extends ReactTestBase {
    /**
     * The React tag given to createView; every event assertion expects it.
     */
    private static final int TAG = 7;
    /**
     * Two cabinets, c1 at 30.28, 120.16 with "3" and c2 at 30.29, 120.17 with "5".
     */
    private static final String CABINETS = "[{\"id\":\"c1\",\"latitude\":30.28,\"longitude\":120.16,\"batteryNum\":\"3\"},"
            + "{\"id\":\"c2\",\"latitude\":30.29,\"longitude\":120.17,\"batteryNum\":\"5\"}]";
    private SRTencentMapViewManager manager;
    private SRTencentMapView view;
    private TencentMap map;

    /**
     * Granting has to happen before createView. Without the grant, the view asks for the
     * permission on creation, and answerLocationRequest then answers that request.
     */
    private void create(boolean locationGranted) throws Exception {
        if (locationGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // The package supplies a single view manager.
        manager = (SRTencentMapViewManager) appPackage().createViewManagers(reactContext).get(0);
        view = (SRTencentMapView) manager.createView(TAG, new ThemedReactContext(reactContext, activity), null, null, new JSResponderHandler());
        map = view.getMap();
    }

    private void fix(double latitude, double longitude) {
        // Android hands on at most one fix per requested interval, 10 s here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the clock after the advance above.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The idle delivers the fix to the listener on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void command(String name, Object... args) {
        manager.receiveCommand(view, manager.getCommandsMap().get(name), JavaOnlyArray.of(args));
    }

    private void props(Object... keysAndValues) {
        // Keys and values alternate; the manager applies them as React Native does on a prop
        // change.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(keysAndValues)));
    }

    private void emitted(String event, Object... keysAndValues) {
        // The expected map must match the emitted one key for key and value for value.
        verify(viewEvents).receiveEvent(TAG, event, JavaOnlyMap.of(keysAndValues));
    }

    private void answerLocationRequest(int result) {
        // 1051 is the code MainActivity maps to the location broadcast.
        assertEquals(1051, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1051, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String iconNumber(Marker marker) {
        // Cabinet markers use a custom view icon whose tv_num text shows the battery number.
        return ((TextView) marker.getIcon().getView().findViewById(R.id.tv_num)).getText().toString();
    }

    @Test
    public void grantedAnswerStartsLocation() throws Exception {
        create(false);
        // The answer alone does not change checkSelfPermission, so the shadow grant makes the
        // permission real before the view reacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        answerLocationRequest(PackageManager.PERMISSION_GRANTED);
        emitted("onLocationPermissionBack", "flag", "1");
        fix(30.27, 120.15);
        emitted("onLocationChange", "latitude", 30.27, "longitude", 120.15);
    }

    @Test
    public void deniedAnswerStartsNothing() throws Exception {
        create(false);
        // Denied: the flag is "0", and a later fix emits no onLocationChange.
        answerLocationRequest(PackageManager.PERMISSION_DENIED);
        emitted("onLocationPermissionBack", "flag", "0");
        fix(30.27, 120.15);
        verify(viewEvents, never()).receiveEvent(anyInt(), eq("onLocationChange"), org.mockito.ArgumentMatchers.any(WritableMap.class));
    }

    @Test
    public void fixesEmitAndOnlyTheFirstMovesTheCameraWhenAsked() throws Exception {
        create(true);
        LatLng start = map.getCameraPosition().target;
        fix(30.27, 120.15);
        // Without the prop, a fix leaves the camera target as the very same object.
        assertSame(start, map.getCameraPosition().target);
        props("moveCameraWhenFirstGetLocation", true);
        fix(30.30, 120.20);
        fix(30.40, 120.30);
        // Both fixes emit, but only the first fix received while the prop is true moves the
        // camera: 30.30, 120.20, not 30.40, 120.30.
        emitted("onLocationChange", "latitude", 30.30, "longitude", 120.20);
        emitted("onLocationChange", "latitude", 30.40, "longitude", 120.30);
        assertEquals(30.30, map.getCameraPosition().target.latitude, 0);
        assertEquals(120.20, map.getCameraPosition().target.longitude, 0);
    }

    @Test
    public void propsChangeTheMap() throws Exception {
        create(true);
        props("maxZoomLevel", 15, "minZoomLevel", 5, "zoomLevel", 18);
        // Zoom 18 is clamped to the max of 15, and later zoom 2 to the min of 5.
        assertEquals(15, map.getCameraPosition().zoom, 0);
        props("zoomLevel", 2);
        assertEquals(5, map.getCameraPosition().zoom, 0);
        props("coordinate", JavaOnlyMap.of("latitude", 30.1, "longitude", 120.1));
        assertEquals(30.1, map.getCameraPosition().target.latitude, 0);
        // The view needs a size before a region can become a zoom.
        view.layout(0, 0, 1024, 1024);
        props("region", JavaOnlyMap.of("latitude", 30.0, "longitude", 120.0, "latitudeDelta", 0.2, "longitudeDelta", 0.4));
        CameraPosition region = map.getCameraPosition();
        assertEquals(30.0, region.target.latitude, 1e-9);
        assertEquals(120.0, region.target.longitude, 1e-9);
        // Worked: 1024 * 360 / (256 * 0.4) = 3600, and log2(3600) ≈ 11.81. That is the zoom at
        // which a 0.4-degree longitude span fills 1024 pixels of a 256-pixel world at zoom 0.
        assertEquals(Math.log(1024 * 360 / (256 * 0.4)) / Math.log(2), region.zoom, 1e-3);
        props("bikeLocation", JavaOnlyMap.of("latitude", 30.2, "longitude", 120.2));
        Marker bike = map.getMarkers().get(0);
        // bikeLocation adds a marker with the bike icon at the given point.
        assertEquals(R.mipmap.marker_bike, bike.getIcon().getResourceId());
        assertEquals(30.2, bike.getPosition().latitude, 0);
    }

    @Test
    public void animateToMovesTheCameraAndReportsIt() throws Exception {
        create(true);
        props("zoomLevel", 12);
        command("animateTo", JavaOnlyMap.of("latitude", 30.5));
        // A target without longitude does not move the camera to 30.5.
        assertNotEquals(30.5, map.getCameraPosition().target.latitude, 0);
        command("animateTo", JavaOnlyMap.of("latitude", 30.5, "longitude", 120.5), 300);
        assertEquals(30.5, map.getCameraPosition().target.latitude, 0);
        // Animating keeps the zoom set earlier and then reports the new centre.
        assertEquals(12, map.getCameraPosition().zoom, 0);
        emitted("onCameraChangeFinished", "latitude", 30.5, "longitude", 120.5);
    }

    @Test
    public void cabinetMarkersRoutesAndUpdates() throws Exception {
        create(true);
        props("bikeLocation", JavaOnlyMap.of("latitude", 30.2, "longitude", 120.2));
        Marker bike = map.getMarkers().get(0);
        command("addMarkers", CABINETS);
        // Markers are added asynchronously; the bike marker plus two cabinets make 3.
        await(() -> map.getMarkers().size() == 3);
        Marker c1 = map.getMarkers().get(1);
        assertEquals("3", iconNumber(c1));
        assertEquals("5", iconNumber(map.getMarkers().get(2)));

        assertTrue(map.clickMarker(map.getMarkers().get(2)));
        emitted("onMarkerClick", "id", "c2");
        // Clicking before any fix still emits the id, but draws no route.
        assertTrue(map.getPolylines().isEmpty());
        fix(30.27, 120.15);
        assertTrue(map.clickMarker(c1));
        emitted("onMarkerClick", "id", "c1");
        // With a fix known, clicking c1 draws a polyline from the fix at 30.27 to the cabinet at
        // 30.28.
        assertEquals(Arrays.asList(30.27, 30.28), Arrays.asList(map.getPolylines().get(0).getPoints().get(0).latitude, map.getPolylines().get(0).getPoints().get(1).latitude));
        // The bike marker's click is not handled.
        assertFalse(map.clickMarker(bike));

        command("updateBatteryBox", "{\"id\":\"c1\",\"latitude\":30.28,\"longitude\":120.16,\"batteryNum\":\"9\"}");
        command("updateBatteryBox", "{\"id\":\"c9\",\"latitude\":30.31,\"longitude\":120.19,\"batteryNum\":\"1\"}");
        // A known id updates the existing marker in place, so c1 now shows "9". The unknown id c9
        // adds a fourth marker.
        assertEquals("9", iconNumber(c1));
        assertEquals(4, map.getMarkers().size());
        assertEquals("1", iconNumber(map.getMarkers().get(3)));

        command("addMarkers", "[{\"id\":\"c3\",\"latitude\":30.3,\"longitude\":120.1,\"batteryNum\":\"2\"}]");
        await(() -> map.getMarkers().size() == 2);
        // A new addMarkers replaces all cabinet markers and clears the route, but keeps the same
        // bike marker.
        assertSame(bike, map.getMarkers().get(0));
        assertEquals("2", iconNumber(map.getMarkers().get(1)));
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void searchAddressAnswersWithTheRegion() throws Exception {
        create(true);
        String inside = "{\"latitude\":30.27,\"longitude\":120.15}";
        String outside = "{\"latitude\":10.0,\"longitude\":10.0}";
        command("searchAddress", inside);
        command("searchAddress", outside);
        // A point inside the region gets flag "1" with the JSON echoed and adCode "330100"; the
        // outside point gets flag "0" and no adCode.
        emitted("onRegeocodeSearched", "flag", "1", "latlonJson", inside, "adCode", "330100");
        emitted("onRegeocodeSearched", "flag", "0", "latlonJson", outside);
    }

    @Test
    public void droppingTheViewDestroysTheMap() throws Exception {
        create(true);
        manager.onDropViewInstance(view);
        // After dropping, a late permission answer and a fix must emit nothing at all.
        assertTrue(view.isDestroyed());
        activity.onRequestPermissionsResult(1051, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        fix(30.27, 120.15);
        verify(viewEvents, never()).receiveEvent(anyInt(), anyString(), org.mockito.ArgumentMatchers.any(WritableMap.class));
    }
}
