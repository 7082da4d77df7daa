package com.garvatec.convert;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Places a field in a frame: {@code length} bytes from {@code position}. Ints are big-endian;
 * Strings hold one number per byte, written in {@code radix} with two digits at least and joined
 * by {@code separator} (e.g. "00FF00FF", "AA:BB:CC:DD:EE:FF", "07:00").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RkField {
    /**
     * Byte offset of the field's first byte in the frame; must be 0 or more.
     */
    int position();

    /**
     * Byte count; at least 1, and at most 4 for an int field.
     */
    int length();

    int radix() default 16;

    String separator() default "";
}
