package com.garvatec.ble.toolbox.protocol.model;

/**
 * Customer parameters (item 23).
 */
public class CustParameter {
}
