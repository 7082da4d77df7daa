package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Result of an upgrade step.
 */
public class UpgradeResult {
    @RkField(position = 0, length = 1)
    private int result;

    public int getResult() {
        return result;
    }
}
