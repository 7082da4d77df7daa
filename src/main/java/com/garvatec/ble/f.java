package com.garvatec.ble;

/**
 * The frame codec under its other name; see {@link o}.
 */
public class f extends o {
}
