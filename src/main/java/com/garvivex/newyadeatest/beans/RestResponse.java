/*
 * Wraps a server reply as an error-code string and an untyped data payload that each caller must
 * convert itself.
 */
package com.garvivex.newyadeatest.beans;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.annotations.SerializedName;

public class RestResponse {

    @SerializedName("errorCode")
    @JSONField(name = "errorCode")
    public String mErrorCode;

    @SerializedName("data")
    @JSONField(name = "data")
    public Object mData;

}
