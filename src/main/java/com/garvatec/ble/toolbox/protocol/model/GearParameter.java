package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Gear parameter (item 14).
 */
public class GearParameter {
    @RkField(position = 0, length = 1)
    private int gear;

    public int getGear() {
        return gear;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }
}
