package com.garvatec.upgrade.model;

/**
 * State of a terminal upgrade as UeUpgradeManager publishes it: state 0 while uploading, 1 on an
 * error; the message, the progress (0..1) and the bytes uploaded so far.
 */
public class UeUpgradeResult {
    /**
     * 0 means uploading and 1 means an error. No other value is set here.
     */
    private int state;
    private String message;
    /**
     * A fraction from 0 to 1, not a percentage.
     */
    private double progress;
    /**
     * A byte count, to compare against the upgrade file's size.
     */
    private int uploadedDataSize;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getUploadedDataSize() {
        return uploadedDataSize;
    }

    public void setUploadedDataSize(int uploadedDataSize) {
        this.uploadedDataSize = uploadedDataSize;
    }
}
