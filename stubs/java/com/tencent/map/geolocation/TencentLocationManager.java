// Stand-in for the Tencent location SDK (a device service, not served here): fixes come from Android's own LocationManager (network provider).
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the SDK's single shared manager, each getInstance here gives a new one, so removeUpdates
 * only reaches listeners requested on that same handle.
 */
public class TencentLocationManager {
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Android's LocationManager is the one shared service; each caller gets its own handle. */
    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context);
    }

    /** Returns 0 once updates are requested, 1 when Android refuses them. */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        // Every fix carries ERROR_OK; the SDK's error codes and onStatusUpdate calls never occur
        // here.
        LocationListener androidListener = location -> listener.onLocationChanged(new Fix(location), TencentLocation.ERROR_OK, "OK");
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.getInterval(), 0, androidListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            return 1;
        }
        listeners.put(listener, androidListener);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener androidListener = listeners.remove(listener);
        if (androidListener != null) {
            locationManager.removeUpdates(androidListener);
        }
    }

    private static class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        public String getProvider() {
            return location.getProvider();
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public float getAccuracy() {
            return location.getAccuracy();
        }

        public float getBearing() {
            return location.getBearing();
        }
    }
}
