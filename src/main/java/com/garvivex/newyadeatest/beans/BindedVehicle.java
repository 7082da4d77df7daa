/*
 * Holds one bound vehicle's record as public fields, each tagged with the same snake_case key for
 * both Gson and fastjson, so either library reads and writes identical JSON. It implements
 * Serializable and carries no logic.
 */
package com.garvivex.newyadeatest.beans;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BindedVehicle implements Serializable {

    /**
     * The two names on each field must stay equal, or Gson and fastjson would disagree on the key.
     */
    @SerializedName("machine_status")
    @JSONField(name = "machine_status")
    public int machineStatus;
    @SerializedName("machine_type")
    @JSONField(name = "machine_type")
    public int machineType;
    @SerializedName("controller_id")
    @JSONField(name = "controller_id")
    public String controllerId;
    @SerializedName("controller_password")
    @JSONField(name = "controller_password")
    public String controllerPassword;
    @SerializedName("controller_address")
    @JSONField(name = "controller_address")
    public String controllerAddress;
    @SerializedName("meter_id")
    @JSONField(name = "meter_id")
    public String meterId;
    @SerializedName("sn_id")
    @JSONField(name = "sn_id")
    public String snId;
    @SerializedName("sn_cpy")
    @JSONField(name = "sn_cpy")
    public String snCpy;
    @SerializedName("sn_password")
    @JSONField(name = "sn_password")
    public String snPassword;
    /**
     * No annotation here, so both libraries use the field name itself, iccid, as the key.
     */
    public String iccid;
    @SerializedName("imsi")
    @JSONField(name = "imsi")
    public String imsi;
    @SerializedName("gps_id")
    @JSONField(name = "gps_id")
    public String gpsId;
    @SerializedName("gps_cpy")
    @JSONField(name = "gps_cpy")
    public long gpsCpy;
    @SerializedName("elet_controller_id")
    @JSONField(name = "elet_controller_id")
    public String eletControllerId;
    @SerializedName("front_fork_id")
    @JSONField(name = "front_fork_id")
    public String frontForkId;
    @SerializedName("machine_kind")
    @JSONField(name = "machine_kind")
    public String machineKind;
    @SerializedName("user_id")
    @JSONField(name = "user_id")
    public long userId;
    @SerializedName("sendCountry")
    @JSONField(name = "sendCountry")
    public String sendCountry;
    /**
     * Stored as a plain long; this class fixes no unit for it.
     */
    @SerializedName("create_time")
    @JSONField(name = "create_time")
    public long createTime;
}
