package com.garvatec.ble;

/**
 * Builds a request's target; {@link TargetUtil} reads it back.
 */
public class TargetBuilder {
    /**
     * The vehicle's address, the GATT service and the characteristic, '|'-joined.
     */
    public static String build(String address, String service, String characteristic) {
        // No part may contain '|', or TargetUtil reads the wrong fields.
        return address + "|" + service + "|" + characteristic;
    }
}
