package com.garvatec.convert.exception;

/**
 * A value doesn't fit its field: the bytes are too short or the text is no number list.
 */
public class FieldConvertException extends Exception {
    /**
     * The message names the field and what didn't fit.
     */
    public FieldConvertException(String message) {
        super(message);
    }
}
