package com.garvivex.newyadeatest.beans;

/**
 * Reply to RestClient's login; only the code is kept.
 */
public class LoginBack {

    private int code;

    public int getCode() {
        return code;
    }
}
