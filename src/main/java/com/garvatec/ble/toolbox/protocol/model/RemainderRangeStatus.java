package com.garvatec.ble.toolbox.protocol.model;

/**
 * Remainder range status (item 15).
 */
public class RemainderRangeStatus {
}
