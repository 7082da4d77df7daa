package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Result of an upgrade request and how much of the file the vehicle holds.
 */
public class UpgradeRequestResult {
    @RkField(position = 0, length = 1)
    private int result;
    @RkField(position = 1, length = 4)
    private int downloadedFileSize;

    public int getResult() {
        return result;
    }

    public int getDownloadedFileSize() {
        return downloadedFileSize;
    }
}
