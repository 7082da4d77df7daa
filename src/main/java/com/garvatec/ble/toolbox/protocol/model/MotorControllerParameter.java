package com.garvatec.ble.toolbox.protocol.model;

/**
 * Motor controller parameters (item 18).
 */
public class MotorControllerParameter {
}
