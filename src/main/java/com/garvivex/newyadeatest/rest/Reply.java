/*
 * Minimal JSON reply carrying only the server's errorCode string, mapped through Gson.
 */
package com.garvivex.newyadeatest.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Reply implements Serializable {
    @SerializedName("errorCode")
    public String errorCode;
}
