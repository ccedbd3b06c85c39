// Stand-in for the Tencent map SDK (a renderer, not served here): camera changes, with the zoom
// of a Web Mercator map whose world is 256 pixels wide at zoom 0.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(latLng, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((c, w, h) -> position);
    }

    /** Centres the bounds and zooms so they fill the view less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((c, w, h) -> {
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            if (w <= 2 * padding || h <= 2 * padding) {
                return new CameraPosition(centre, c.zoom, c.tilt, c.bearing);
            }
            double zoomX = log2((w - 2 * padding) * 360.0 / (256 * (ne.longitude - sw.longitude)));
            double zoomY = log2((h - 2 * padding) * 2 * Math.PI / (256 * (mercatorY(ne.latitude) - mercatorY(sw.latitude))));
            return new CameraPosition(centre, (float) Math.min(zoomX, zoomY), c.tilt, c.bearing);
        });
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
