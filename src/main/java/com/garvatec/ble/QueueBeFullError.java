package com.garvatec.ble;

/**
 * The request queue holds as many requests as it may.
 */
public class QueueBeFullError extends BleError {
    /**
     * The limit is RequestQueue.queueSize, set through RkBluetoothClient.setQueueSize.
     */
    public QueueBeFullError(String message) {
        super(message);
    }
}
