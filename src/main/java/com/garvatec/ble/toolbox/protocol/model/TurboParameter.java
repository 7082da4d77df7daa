package com.garvatec.ble.toolbox.protocol.model;

/**
 * Turbo parameters (item 20).
 */
public class TurboParameter {
}
