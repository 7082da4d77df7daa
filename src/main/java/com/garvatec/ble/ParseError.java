package com.garvatec.ble;

/**
 * The answer could not be turned into the response.
 */
public class ParseError extends BleError {
    /**
     * Wraps the converter's exception; the upgrade check passes it to onError.
     */
    public ParseError(Throwable cause) {
        super(cause);
    }
}
