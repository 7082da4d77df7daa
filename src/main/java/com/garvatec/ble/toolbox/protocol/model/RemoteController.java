package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * A remote controller slot (item 12): its index and the paired address.
 */
public class RemoteController {
    @RkField(position = 0, length = 1)
    private int index;
    @RkField(position = 1, length = 6, separator = ":")
    private String macAddress;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
