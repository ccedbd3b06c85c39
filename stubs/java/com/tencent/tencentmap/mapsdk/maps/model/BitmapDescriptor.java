// Stand-in for the Tencent map SDK (a renderer, not served here): a marker icon, from a resource or drawn from a view.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {
    private final int resourceId;
    private final View view;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, View view, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.view = view;
        this.bitmap = bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** The view the icon was drawn from, or null. */
    public View getView() {
        return view;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
