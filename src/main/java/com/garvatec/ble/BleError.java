package com.garvatec.ble;

import com.garvatec.ble.toolbox.VolleyError;

/**
 * A BLE request failed.
 */
public class BleError extends VolleyError {
    /**
     * Base of the SDK's errors; the queue hands these to the error listener.
     */
    public BleError() {
    }

    public BleError(String message) {
        super(message);
    }

    public BleError(Throwable cause) {
        super(cause);
    }

    public BleError(String message, Throwable cause) {
        super(message, cause);
    }
}
