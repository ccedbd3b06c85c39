// Stand-in for the Tencent search service (a server, not reachable here): a cycling route's two ends.
package com.tencent.lbssearch.object.param;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class BicyclingParam {
    public final LatLng from;
    public final LatLng to;

    public BicyclingParam(LatLng from, LatLng to) {
        this.from = from;
        this.to = to;
    }
}
