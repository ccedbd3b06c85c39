// Stand-in for the Tencent map SDK (a renderer, not served here): the view that holds a TencentMap.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final TencentMap map = new TencentMap(this);
    private boolean destroyed;

    public TextureMapView(Context context) {
        super(context);
    }

    public TencentMap getMap() {
        return map;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    /** Stops location and leaves the map unusable. */
    public void onDestroy() {
        map.setMyLocationEnabled(false);
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
