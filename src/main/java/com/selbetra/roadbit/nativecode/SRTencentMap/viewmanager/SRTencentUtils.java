/*
 * Holds the shared constants for the location-permission round trip and converts between Android,
 * React Native and Tencent coordinate types.
 */
package com.selbetra.roadbit.nativecode.SRTencentMap.viewmanager;

import android.location.Location;

import com.facebook.react.bridge.ReadableMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public class SRTencentUtils {
    /**
     * Action the permission-result broadcast must carry for SRTencentMapView's receiver to get it.
     */
    public static final String BROADCAST_SRTencentUtils_ACCESS_COARSE_LOCATION_PERMISSIONSUCCESS="BROADCAST_SRTencentUtils_ACCESS_COARSE_LOCATION_PERMISSIONSUCCESS";
    /**
     * Request code passed to requestPermissions by SRTencentMapView.
     */
    public static final int REQUESTCODE_SRTencentUtils_ACCESS_COARSE_LOCATION=1051;

    public static LatLng locationToLatLng(Location location){
        return new LatLng(location.getLatitude(),location.getLongitude());
    }

    /**
     * Treats the map as a centre plus full span and splits the span evenly: latitude 30, longitude
     * 120, latitudeDelta 0.2 and longitudeDelta 0.4 give southwest (29.9, 119.8) and northeast
     * (30.1, 120.2).
     */
    public static LatLngBounds readableMapToLatLngBounds(ReadableMap readableMap){
        double latitude = readableMap.getDouble("latitude");
        double longitude = readableMap.getDouble("longitude");
        double latitudeDelta = readableMap.getDouble("latitudeDelta");
        double longitudeDelta = readableMap.getDouble("longitudeDelta");
        return new LatLngBounds(
                new LatLng(latitude-latitudeDelta/2,longitude-longitudeDelta/2),
                new LatLng(latitude+latitudeDelta/2,longitude+longitudeDelta/2));
    }
}
