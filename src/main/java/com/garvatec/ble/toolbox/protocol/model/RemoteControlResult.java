/*
 * Wraps a remote-control reply whose one-byte result code sits at position 0; isSuccess reports
 * true only for code 0.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class RemoteControlResult {
    @RkField(length = 1, position = 0)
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
