/*
 * Serializable request body carrying SIM, SN, GPS, controller and user identifiers. Each field
 * carries the same JSON key in its fastjson and Gson annotations, so either library reads and
 * writes identical keys.
 */
package com.garvivex.newyadeatest.rest;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FixRequest implements Serializable {
    @JSONField(name = "iccid")
    @SerializedName("iccid")
    public String iccid;

    @JSONField(name = "snid")
    @SerializedName("snid")
    public String snId;

    /**
     * Numeric here, unlike the string sncpy in Vehicle and ListVehicleIdRequest, and left at 0
     * when the key is absent.
     */
    @JSONField(name = "sncpy")
    @SerializedName("sncpy")
    public long snCpy;

    @JSONField(name = "gps_id")
    @SerializedName("gps_id")
    public String gpsId;

    @JSONField(name = "controller_id")
    @SerializedName("controller_id")
    public String controllerId;

    @JSONField(name = "controller_address")
    @SerializedName("controller_address")
    public String controllerAddress;

    @JSONField(name = "controller_password")
    @SerializedName("controller_password")
    public String controllerPassword;

    @JSONField(name = "user_id")
    @SerializedName("user_id")
    public String userId;

}
