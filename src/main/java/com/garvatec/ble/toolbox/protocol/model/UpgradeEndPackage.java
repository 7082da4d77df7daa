package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * End of an upgrade package, with its CRC16.
 */
public class UpgradeEndPackage {
    @RkField(position = 0, length = 2)
    private int packageNo;
    @RkField(position = 2, length = 2)
    private int packageCRC;

    public void setPackageNo(int packageNo) {
        this.packageNo = packageNo;
    }

    public void setPackageCRC(int packageCRC) {
        this.packageCRC = packageCRC;
    }
}
