package com.garvatec.convert.exception;

/**
 * A field's RkField declaration can't be used (bad position or length, unsupported type).
 */
public class RkFieldException extends Exception {
    /**
     * The message names the declaration as Class.field.
     */
    public RkFieldException(String message) {
        super(message);
    }
}
