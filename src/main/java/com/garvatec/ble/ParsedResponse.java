package com.garvatec.ble;

/**
 * A parser's outcome: the result, or the error that stopped it.
 */
public class ParsedResponse {
    public final Object result;
    public final BleError error;

    /**
     * isSuccess looks only at error, so of(null) counts as success with a null result.
     */
    private ParsedResponse(Object result, BleError error) {
        this.result = result;
        this.error = error;
    }

    public static ParsedResponse of(Object result) {
        return new ParsedResponse(result, null);
    }

    public static ParsedResponse of(BleError error) {
        return new ParsedResponse(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
