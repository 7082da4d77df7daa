/*
 * Request with sn, sncpy and snpassword fields, annotated for fastjson only; the field names
 * already equal the keys.
 */
package com.garvivex.newyadeatest.rest.request;

import com.alibaba.fastjson.annotation.JSONField;

public class ListVehicleIdRequest {

    @JSONField(name = "sn")
    public String sn;

    @JSONField(name = "sncpy")
    public String sncpy;

    @JSONField(name = "snpassword")
    public String snpassword;
}
