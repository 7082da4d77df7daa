package com.garvatec.ble.toolbox;

/**
 * The error handed to a request's error listener.
 */
public class VolleyError extends Exception {
    /**
     * Root of the SDK's errors, so one listener type covers every BleError kind.
     */
    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
