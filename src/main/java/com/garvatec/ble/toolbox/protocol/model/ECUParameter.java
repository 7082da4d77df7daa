package com.garvatec.ble.toolbox.protocol.model;

/**
 * ECU parameters of the RK410 service (item 4).
 */
public class ECUParameter {
}
