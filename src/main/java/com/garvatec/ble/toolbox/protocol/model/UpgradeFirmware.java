package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Firmware upgrade request.
 */
public class UpgradeFirmware {
    @RkField(position = 0, length = 4)
    private int firmwareVersion;
    @RkField(position = 4, length = 4)
    private int fileLength;
    @RkField(position = 8, length = 2)
    private int singlePackageLength;
    @RkField(position = 10, length = 2)
    private int singleFrameLength;
    @RkField(position = 12, length = 1)
    private int forceUpgradeFlag;

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public int getSinglePackageLength() {
        return singlePackageLength;
    }

    public void setSinglePackageLength(int singlePackageLength) {
        this.singlePackageLength = singlePackageLength;
    }

    public int getSingleFrameLength() {
        return singleFrameLength;
    }

    public void setSingleFrameLength(int singleFrameLength) {
        this.singleFrameLength = singleFrameLength;
    }

    public int getForceUpgradeFlag() {
        return forceUpgradeFlag;
    }

    public void setForceUpgradeFlag(int forceUpgradeFlag) {
        this.forceUpgradeFlag = forceUpgradeFlag;
    }
}
