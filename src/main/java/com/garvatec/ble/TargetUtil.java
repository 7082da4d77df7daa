package com.garvatec.ble;

import java.util.UUID;

/**
 * Reads back the parts of a target built by {@link TargetBuilder#build}.
 */
public class TargetUtil {
    public static String getMacAddress(String target) {
        return target.split("\\|")[0];
    }

    public static String getUuidString(String target) {
        // Index 2 is the characteristic; the service at index 1 is never read. A malformed UUID
        // makes getUuid throw.
        return target.split("\\|")[2];
    }

    public static UUID getUuid(String target) {
        return UUID.fromString(getUuidString(target));
    }
}
