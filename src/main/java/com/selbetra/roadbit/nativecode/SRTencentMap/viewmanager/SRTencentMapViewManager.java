/*
 * Exposes SRTencentMapView to React Native: it creates one view per JavaScript component, maps
 * JavaScript props to map settings, routes the four imperative commands to view methods, and
 * declares the event names the view emits. When React drops a view, it is destroyed so its
 * broadcast receiver is released.
 */
package com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

public class SRTencentMapViewManager extends ViewGroupManager<SRTencentMapView> {

    /**
     * Command ids handed to JavaScript by getCommandsMap; receiveCommand switches on the same
     * values, so the two must stay in step.
     */
    private static final int ANIMATE_TO = 1;
    private static final int ADD_MARKERS = 2;
    private static final int UPDATE_BATTERY_BOX = 3;
    private static final int SEARCH_ADDRESS = 4;

    @NonNull
    @Override
    protected SRTencentMapView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new SRTencentMapView(reactContext);
    }

    @Override
    public void onDropViewInstance(@NonNull SRTencentMapView view) {
        // Calls the view's onDestroy after the base cleanup, which unregisters its permission
        // receiver and destroys the map.
        super.onDropViewInstance(view);
        view.onDestroy();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("animateTo", ANIMATE_TO);
        map.put("addMarkers", ADD_MARKERS);
        map.put("updateBatteryBox", UPDATE_BATTERY_BOX);
        map.put("searchAddress", SEARCH_ADDRESS);
        return map;
    }

    @Override
    public void receiveCommand(@NonNull SRTencentMapView root, int commandId, @Nullable ReadableArray args) {
        switch (commandId) {
            case ANIMATE_TO:
                root.animateTo(args);
                break;
            case ADD_MARKERS:
                // addMarkers alone runs on a new thread per call, where it parses the cabinet list
                // and builds one icon per cabinet; its synchronized method keeps overlapping calls
                // from interleaving.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        root.addMarkers(args);
                    }
                }).start();
                break;
            case UPDATE_BATTERY_BOX:
                root.updateBatteryBox(args);
                break;
            case SEARCH_ADDRESS:
                root.searchAddress(args);
            default:
                break;
        }
    }


    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event name the view emits maps to a JavaScript prop of the same name, such as
        // onMarkerClick.
        return MapBuilder.of("onMarkerClick", MapBuilder.of("registrationName", "onMarkerClick"),
                "onLocationChange", MapBuilder.of("registrationName", "onLocationChange"),
                "onRegeocodeSearched", MapBuilder.of("registrationName", "onRegeocodeSearched"),
                "onLocationPermissionBack", MapBuilder.of("registrationName", "onLocationPermissionBack"),
                "onCameraChangeFinished", MapBuilder.of("registrationName", "onCameraChangeFinished")
        );
    }

    @ReactProp(name = "maxZoomLevel")
    public void setMaxZoomLevel(SRTencentMapView view, int maxZoomLevel) {
        view.getMap().setMaxZoomLevel(maxZoomLevel);
    }

    @ReactProp(name = "minZoomLevel")
    public void setMinZoomLevel(SRTencentMapView view, int minZoomLevel) {
        view.getMap().setMinZoomLevel(minZoomLevel);
    }

    /**
     * Changes zoom only, keeping the current centre.
     */
    @ReactProp(name = "zoomLevel")
    public void setZoomLevel(SRTencentMapView view, float zoomLevel) {
        view.getMap().moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    @ReactProp(name = "coordinate")
    public void moveToCoordinate(SRTencentMapView view, ReadableMap coordinate) {
        // Recentres without animation on the given latitude and longitude.
        view.getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(coordinate.getDouble("latitude"), coordinate.getDouble("longitude"))));
    }

    @ReactProp(name = "region")
    public void setRegion(SRTencentMapView view, ReadableMap region) {
        view.setRegion(region);
    }

    @ReactProp(name = "bikeLocation")
    public void setBikeLocation(SRTencentMapView view, ReadableMap bikeLocation) {
        // Each change of this prop moves the one bike marker.
        view.setBikeLocation(new LatLng(bikeLocation.getDouble("latitude"), bikeLocation.getDouble("longitude")));
    }

    @ReactProp(name = "moveCameraWhenFirstGetLocation")
    public void setMoveCameraWhenFirstGetLocation(SRTencentMapView view, boolean moveCameraWhenFirstGetLocation) {
        view.setMoveCameraWhenFirstGetLocation(moveCameraWhenFirstGetLocation);
    }


    @NonNull
    @Override
    public String getName() {
        // Must match the name JavaScript uses with requireNativeComponent.
        return "SRTencentMapView";
    }


}
