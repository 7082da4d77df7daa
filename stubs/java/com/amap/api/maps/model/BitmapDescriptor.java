// Stand-in for AMap's BitmapDescriptor (the AMap SDK is served by no registry): a marker's image,
// which nothing here draws.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
