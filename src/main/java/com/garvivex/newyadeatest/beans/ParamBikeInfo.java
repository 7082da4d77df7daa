package com.garvivex.newyadeatest.beans;

/**
 * Body of listall, sent as JSON with a single vin key.
 */
public class ParamBikeInfo {

    private String vin;

    public void setVin(String vin) {
        this.vin = vin;
    }
}
