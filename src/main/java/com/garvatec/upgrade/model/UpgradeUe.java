package com.garvatec.upgrade.model;

import java.io.File;

/**
 * A terminal to upgrade: its address, the firmware file and the firmware's version.
 */
public class UpgradeUe {
    /**
     * Text address of the terminal.
     */
    private String macAddress;
    private File upgradeFile;
    /**
     * Version of the firmware in upgradeFile.
     */
    private int firmwareVersion;
    /**
     * This class has no setter for it, so it stays 0 unless something writes the field directly.
     */
    private int uploadedDataSizeLast;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public File getUpgradeFile() {
        return upgradeFile;
    }

    public void setUpgradeFile(File upgradeFile) {
        this.upgradeFile = upgradeFile;
    }

    public int getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * The bytes uploaded at the last progress sample.
     */
    public int getUploadedDataSizeLast() {
        return uploadedDataSizeLast;
    }
}
