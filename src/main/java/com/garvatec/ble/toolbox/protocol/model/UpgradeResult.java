package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Result of an upgrade step, with the reason of a refusal.
 */
public class UpgradeResult {
    @RkField(position = 0, length = 1)
    private int result;
    @RkField(position = 1, length = 1)
    private int reason;

    public int getResult() {
        return result;
    }

    public int getReason() {
        return reason;
    }
}
