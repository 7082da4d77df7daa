package com.amap.api.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;

public class CoordinateConverterTest {

    @Test
    public void gpsPointInChinaGetsTheGcj02Offset() {
        LatLng gcj = new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(39.915, 116.404)).convert();
        // published GCJ-02 value for WGS-84 (39.915, 116.404)
        assertEquals(39.91640428, gcj.latitude, 1e-6);
        assertEquals(116.41024450, gcj.longitude, 1e-6);
        assertFalse(CoordinateConverter.isAMapDataAvailable(48.8566, 2.3522));
    }
}
