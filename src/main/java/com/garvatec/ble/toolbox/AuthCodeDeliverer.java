package com.garvatec.ble.toolbox;

import com.garvatec.ble.BleError;

/**
 * Takes the auth code (24-character Base64 or 128-character hex) and its serial number, or the
 * error that kept the creator from making one.
 */
public interface AuthCodeDeliverer {
    /**
     * The arguments carry one outcome: a code with its serial number, or an error.
     */
    void postAuthCode(String authCode, int serialNum, BleError error);
}
