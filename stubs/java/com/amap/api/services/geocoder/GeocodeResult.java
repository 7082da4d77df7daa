// Stand-in for AMap's GeocodeResult (the AMap SDK is served by no registry); forward geocoding
// is never asked for, so it holds nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
