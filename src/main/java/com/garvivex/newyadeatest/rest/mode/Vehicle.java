/*
 * Serializable vehicle record bound to JSON keys through matching fastjson and Gson annotations on
 * every field. machine_status, machine_type, gpscpy and create_time are numeric, and every other
 * field is a string.
 */
package com.garvivex.newyadeatest.rest.mode;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Vehicle implements Serializable {

    @JSONField(name = "snid")
    @SerializedName("snid")
    public String snId;

    /**
     * sncpy is a String here but a long in FixRequest, so the same key is read differently by the
     * two classes.
     */
    @JSONField(name = "sncpy")
    @SerializedName("sncpy")
    public String snCpy;

    /**
     * The key is sn_password with an underscore, while ListVehicleIdRequest sends snpassword
     * without one.
     */
    @JSONField(name = "sn_password")
    @SerializedName("sn_password")
    public String snPassword;

    @JSONField(name = "gpscpy")
    @SerializedName("gpscpy")
    public long gpsCpy;

    @JSONField(name = "gpsid")
    @SerializedName("gpsid")
    public String gpsId;

    /**
     * Like the long fields, this int stays 0 when the key is missing from the JSON.
     */
    @JSONField(name = "machine_status")
    @SerializedName("machine_status")
    public int machineStatus;

    @JSONField(name = "create_time")
    @SerializedName("create_time")
    public long createTime;

    @JSONField(name = "elet_controller_id")
    @SerializedName("elet_controller_id")
    public String eletControllerId;

    @JSONField(name = "front_fork_id")
    @SerializedName("front_fork_id")
    public String frontForkId;

    @JSONField(name = "imsi")
    @SerializedName("imsi")
    public String imsi;

    @JSONField(name = "machine_kind")
    @SerializedName("machine_kind")
    public String machineKind;

    @JSONField(name = "meter_id")
    @SerializedName("meter_id")
    public String meterId;

    @JSONField(name = "machine_type")
    @SerializedName("machine_type")
    public int machineType;

    /**
     * These three controller keys match the ones used in FixRequest.
     */
    @JSONField(name = "controller_address")
    @SerializedName("controller_address")
    public String controllerAddress;

    @JSONField(name = "controller_id")
    @SerializedName("controller_id")
    public String controllerId;

    @JSONField(name = "controller_password")
    @SerializedName("controller_password")
    public String controllerPassword;
}
