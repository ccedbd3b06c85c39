// Stand-in for the Tencent map SDK (a renderer, not served here): a marker on the map.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class Marker {
    private static int lastId;
    private final String id = "Marker" + ++lastId;
    private final List<Marker> map;
    private final MarkerOptions options;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }
}
