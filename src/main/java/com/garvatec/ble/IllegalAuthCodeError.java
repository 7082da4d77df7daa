package com.garvatec.ble;

/**
 * The auth code is neither Base64 nor hex.
 */
public class IllegalAuthCodeError extends BleError {
    /**
     * The accepted forms are listed on AuthCodeDeliverer: 24-character Base64 or 128-character
     * hex.
     */
    public IllegalAuthCodeError(String message) {
        super(message);
    }
}
