/*
 * Holds an authentication reply: a one-byte result code at position 0 and a six-byte address at
 * position 1 are marked with RkField, while the auth code and connected device address are set
 * separately. The error factory builds a failed reply from address text, getMacAddress turns the
 * bytes back into colon-separated text, and getResultDesc and isSuccess both read the result code.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexUtil;
import com.garvatec.convert.RkField;

import java.util.Locale;

public class AuthResult {
    @RkField(length = 1, position = 0)
    private int result;
    @RkField(length = 6, position = 1)
    private byte[] address;
    private boolean success;
    private byte[] authCode;
    private String connectedDeviceAddress;

    public static AuthResult error(String address, byte[] authCode) {
        AuthResult result = new AuthResult();

        // Colons are stripped before HexUtil.hexToBytes sees the text, so "AA:BB:CC:DD:EE:FF" and "AABBCCDDEEFF"
        // arrive in the same form.
        result.address = HexUtil.hexToBytes(address.replace(":", ""));
        // Code 1 makes isSuccess return false and getResultDesc return the failure text.
        result.result = 1;
        result.authCode = authCode;

        return result;
    }

    public byte[] getAuthCode() {
        return authCode;
    }

    public String getConnectedDeviceAddress() {
        return connectedDeviceAddress;
    }

    public String getMacAddress() {
        if (address != null) {
            // Reads exactly the first six bytes, so a shorter array throws; %02X prints each byte
            // unsigned, so byte -85 becomes AB.
            return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                    address[0], address[1], address[2], address[3], address[4], address[5]);
        }
        return "";
    }

    public int getResult() {
        return result;
    }

    public String getResultDesc() {
        String resultDesc;
        switch (result) {
            case 0:
                resultDesc = "鉴权成功";
                break;
            case 1:
                resultDesc = "鉴权失败";
                break;
            case 2:
                resultDesc = "EDR连接已存在";
                break;
            case 3:
                resultDesc = "BLE连接已存在";
                break;
            default:
                resultDesc = "鉴权失败";
                break;
        }
        return resultDesc;
    }

    public boolean isSuccess() {
        // success is recomputed from result on every call, so a value given to setSuccess lasts
        // only until the next isSuccess.
        success = result == 0;
        return success;
    }

    public void setAuthCode(byte[] authCode) {
        this.authCode = authCode;
    }

    public void setConnectedDeviceAddress(String address) {
        connectedDeviceAddress = address;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
