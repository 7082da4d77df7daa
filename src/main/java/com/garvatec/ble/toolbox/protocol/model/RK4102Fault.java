package com.garvatec.ble.toolbox.protocol.model;

/**
 * Fault report of the RK4102 service.
 */
public class RK4102Fault {
}
