package com.garvatec.ble.toolbox.protocol.model;

/**
 * Battery parameters (item 3).
 */
public class BatteryParameter {
}
