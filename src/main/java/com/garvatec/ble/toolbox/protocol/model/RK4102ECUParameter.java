package com.garvatec.ble.toolbox.protocol.model;

/**
 * ECU parameters (item 22).
 */
public class RK4102ECUParameter {
}
