package com.garvatec.ble;

/**
 * Builds a request's target; {@link TargetUtil} reads it back.
 */
public class h {
    /**
     * The vehicle's address, the GATT service and the characteristic, '|'-joined.
     */
    public static String a(String address, String service, String characteristic) {
        return address + "|" + service + "|" + characteristic;
    }
}
