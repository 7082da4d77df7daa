package com.garvatec.ble.toolbox.protocol.model;

/**
 * Electric machine parameters (item 2).
 */
public class ElectricMachineParameter {
}
