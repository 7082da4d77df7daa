/*
 * One-field request whose sn field travels under the JSON key vin for both fastjson and Gson.
 */
package com.garvivex.newyadeatest.rest.request;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

public class GarvivexCommonRequest {

    @JSONField(name = "vin")
    @SerializedName("vin")
    public String sn;
}
