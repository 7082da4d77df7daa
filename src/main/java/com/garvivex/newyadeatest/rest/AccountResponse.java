/*
 * Holds a server account reply: the account plus two string values.
 */
package com.garvivex.newyadeatest.rest;

import java.io.Serializable;

public class AccountResponse implements Serializable {
    public Account account;
    public String appGongChang;
    public String appBangDing;
}
