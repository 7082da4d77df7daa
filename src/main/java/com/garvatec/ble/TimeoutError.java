package com.garvatec.ble;

/**
 * The vehicle didn't answer in time.
 */
public class TimeoutError extends BleError {
    /**
     * No message or cause, so getMessage() returns null.
     */
    public TimeoutError() {
    }
}
