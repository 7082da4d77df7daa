/*
 * Carries four identifiers, GPS ICCID, VIN, controller address and GPS IMEI, as private strings
 * behind plain getters and setters. Every field starts null, and no setter checks or trims its
 * value.
 */
package com.garvivex.newyadeatest.beans;

public class ParamFix {

    private String gpsIccid;

    private String vin;

    private String ctrlAddress;

    private String gpsImei;

    public String getGpsIccid() {
        return gpsIccid;
    }

    public void setGpsIccid(String gpsIccid) {
        this.gpsIccid = gpsIccid;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getCtrlAddress() {
        return ctrlAddress;
    }

    public void setCtrlAddress(String ctrlAddress) {
        this.ctrlAddress = ctrlAddress;
    }

    public String getGpsImei() {
        return gpsImei;
    }

    public void setGpsImei(String gpsImei) {
        this.gpsImei = gpsImei;
    }
}
