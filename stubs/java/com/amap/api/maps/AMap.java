// Stand-in for AMap's map controller (the AMap SDK is served by no registry): it keeps the
// markers added and the camera position; nothing is drawn.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, options);
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * Null until moveCamera, while AMap's map always has one.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
