package com.garvatec.ble;

/**
 * This device has no BLE.
 */
public class DeviceNonsupportError extends BleError {
    /**
     * Carries no message; RkBluetoothClient.observeConnectionStateChanges declares it.
     */
    public DeviceNonsupportError() {
    }
}
