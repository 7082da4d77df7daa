package com.garvatec.ble.toolbox;

import com.garvatec.ble.BleResponse;

/**
 * Turns the vehicle's answer into the request's response; null means it already reported an
 * error.
 */
public interface ResponseDataParser {
    /**
     * May throw; a parser that returns null must already have reported its error itself.
     */
    Object parse(BleResponse response) throws Exception;
}
