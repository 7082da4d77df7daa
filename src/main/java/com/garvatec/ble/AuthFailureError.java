package com.garvatec.ble;

/**
 * The vehicle refused the auth code.
 */
public class AuthFailureError extends BleError {
    /**
     * RkBle passes the vehicle's result description or the conversion failure's text.
     */
    public AuthFailureError(String message) {
        super(message);
    }
}
