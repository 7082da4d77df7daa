package com.garvatec.ble.toolbox.protocol.model;

/**
 * Fault report of the RK410 service.
 */
public class Fault {
}
