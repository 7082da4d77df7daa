// Stand-in for AMap's MarkerOptions (the AMap SDK is served by no registry): how a new marker looks.
package com.amap.api.maps.model;

public class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;
    boolean flat;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }
}
