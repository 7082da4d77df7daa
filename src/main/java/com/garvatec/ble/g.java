package com.garvatec.ble;

/**
 * The vehicle's answer to a request: its bytes ({@code a}) and how long it took.
 */
public class g {
    public final byte[] a;
    public final long networkTimeMs;

    public g(byte[] a, long networkTimeMs) {
        this.a = a;
        this.networkTimeMs = networkTimeMs;
    }
}
