package com.garvivex.newyadeatest.beans;

/**
 * Reply to RestClient's fix call: code and message.
 */
public class FixInfo {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
