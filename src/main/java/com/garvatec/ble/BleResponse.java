package com.garvatec.ble;

/**
 * The vehicle's answer to a request: its bytes and how long it took.
 */
public class BleResponse {
    public final byte[] data;
    /**
     * Time the transport spent on this request, in milliseconds.
     */
    public final long networkTimeMs;

    public BleResponse(byte[] data, long networkTimeMs) {
        this.data = data;
        this.networkTimeMs = networkTimeMs;
    }
}
