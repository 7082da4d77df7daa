package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * MD5 of the whole upgrade file (hex).
 */
public class UpgradeFirmwareCheck {
    @RkField(position = 0, length = 16)
    private String md5;

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
