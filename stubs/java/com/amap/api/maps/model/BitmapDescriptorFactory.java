// Stand-in for AMap's BitmapDescriptorFactory (the AMap SDK is served by no registry).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    /**
     * The bitmap is dropped, while AMap's descriptor keeps it.
     */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor();
    }
}
