/*
 * Wraps a configuration reply whose one-byte result code sits at position 3; isSuccess reports
 * true only for code 0.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class ConfigResult {
    @RkField(length = 1, position = 3)
    private int result;
    private boolean success;

    public boolean isSuccess() {
        success = result == 0;
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
