package com.garvatec.ble;

/**
 * Sends one request to the vehicle and waits for its answer.
 */
public interface BleTransport {
    /**
     * Runs on the dispatcher thread; a thrown BleError reaches the request's error listener.
     */
    BleResponse performRequest(BaseBleRequest request) throws BleError;
}
