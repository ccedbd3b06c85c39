// Stand-in for the Tencent map SDK (a renderer, not served here): a line on the map.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        map.remove(this);
    }
}
