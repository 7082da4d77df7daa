// Stand-in for AMap's RegeocodeAddress (the AMap SDK is served by no registry).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String district;
    private final StreetNumber streetNumber;

    RegeocodeAddress(String district, String street, String number) {
        this.district = district;
        this.streetNumber = new StreetNumber(street, number);
    }

    public String getDistrict() {
        return district;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
