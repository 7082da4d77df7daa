package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Start of an upgrade package.
 */
public class UpgradeStartPackage {
    @RkField(position = 0, length = 2)
    private int packageNo;
    @RkField(position = 2, length = 4)
    private int curPackageSize;
    @RkField(position = 6, length = 4)
    private int downloadFileSize;

    public void setPackageNo(int packageNo) {
        this.packageNo = packageNo;
    }

    public void setCurPackageSize(int curPackageSize) {
        this.curPackageSize = curPackageSize;
    }

    public void setDownloadFileSize(int downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }
}
