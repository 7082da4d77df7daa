package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Firmware version of a module (item 241).
 */
public class FirmwareVersion {
    @RkField(position = 0, length = 3, radix = 10, separator = ".")
    private String version;

    public String getVersion() {
        return version;
    }
}
