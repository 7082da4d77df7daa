// Stand-in for AMap's Marker (the AMap SDK is served by no registry): a point kept on the map
// that added it until destroyed.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> map;
    private LatLng position;
    private boolean visible = true;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        map.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void destroy() {
        visible = false;
        map.remove(this);
    }
}
