/*
 * Login body; mMobile is sent under the JSON key username, not mobile.
 */
package com.garvivex.newyadeatest.rest;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("username")
    public String mMobile;

    @SerializedName("password")
    public String mPassword;


}
