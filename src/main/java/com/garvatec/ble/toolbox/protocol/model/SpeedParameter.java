package com.garvatec.ble.toolbox.protocol.model;

/**
 * Speed parameters (item 19).
 */
public class SpeedParameter {
}
