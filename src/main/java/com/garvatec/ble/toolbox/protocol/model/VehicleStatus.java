package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Vehicle status (SPIRIT_SYNCDATA).
 */
public class VehicleStatus {
    @RkField(position = 0, length = 1)
    private int percentageOfCharge;
    @RkField(position = 1, length = 4)
    private int totalMileage;

    public int getPercentageOfCharge() {
        return percentageOfCharge;
    }

    public int getTotalMileage() {
        return totalMileage;
    }
}
