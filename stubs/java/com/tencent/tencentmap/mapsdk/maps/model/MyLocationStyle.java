// Stand-in for the Tencent map SDK (a renderer, not served here): how the map draws my location.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MyLocationStyle {
    BitmapDescriptor icon;
    float anchorU;
    float anchorV;
    int strokeColor;
    int fillColor;
    int myLocationType;

    public MyLocationStyle icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle fillColor(int color) {
        fillColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }
}
