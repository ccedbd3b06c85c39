// Stand-in for the Tencent search service (a server, not reachable here): answers on the spot. A cycling
// route is the straight line between its ends; reverse geocoding finds the point in a small
// table of city regions (bounding boxes) and fails outside them.
package com.tencent.lbssearch;

import android.content.Context;

import com.tencent.lbssearch.httpresponse.AdInfo;
import com.tencent.lbssearch.object.param.BicyclingParam;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.BicyclingResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.map.tools.net.http.HttpResponseListener;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collections;

public class TencentSearch {
    /** name, adcode, south, west, north, east */
    private static final Object[][] REGIONS = {
            {"北京市", "110000", 39.44, 115.42, 41.06, 117.51},
            {"上海市", "310000", 30.67, 120.85, 31.88, 122.20},
            {"杭州市", "330100", 29.18, 118.34, 30.57, 120.72},
            {"广州市", "440100", 22.56, 112.95, 23.93, 114.05},
    };

    public TencentSearch(Context context) {
    }

    public void getRoutePlan(BicyclingParam param, HttpResponseListener<BicyclingResultObject> listener) {
        BicyclingResultObject.Route route = new BicyclingResultObject.Route();
        route.polyline = Arrays.asList(param.from, param.to);
        BicyclingResultObject obj = new BicyclingResultObject();
        obj.result = new BicyclingResultObject.Result();
        obj.result.routes = Collections.singletonList(route);
        listener.onSuccess(0, obj);
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener<Geo2AddressResultObject> listener) {
        LatLng p = param.location;
        for (Object[] region : REGIONS) {
            if (p.latitude >= (double) region[2] && p.longitude >= (double) region[3]
                    && p.latitude <= (double) region[4] && p.longitude <= (double) region[5]) {
                Geo2AddressResultObject obj = new Geo2AddressResultObject();
                obj.result = new Geo2AddressResultObject.ReverseAddressResult();
                obj.result.address = (String) region[0];
                obj.result.ad_info = new AdInfo();
                obj.result.ad_info.name = (String) region[0];
                obj.result.ad_info.adcode = (String) region[1];
                listener.onSuccess(0, obj);
                return;
            }
        }
        listener.onFailure(348, "no region at " + p, null);
    }
}
