// Stand-in for the Tencent map SDK (a renderer, not served here): the map's controls.
package com.tencent.tencentmap.mapsdk.maps;

/**
 * The flags are only stored, unlike the SDK, which shows or hides each control.
 */
public class UiSettings {
    boolean zoomControlsEnabled = true;
    boolean compassEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean scaleViewEnabled = true;
    int logoPosition;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScaleViewEnabled(boolean enabled) {
        scaleViewEnabled = enabled;
    }

    public void setLogoPosition(int position) {
        logoPosition = position;
    }
}
