package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Fault report (SPIRIT_FAULTDATA): one byte a part, 0 good.
 */
public class GarvivexFault {
    @RkField(position = 0, length = 1)
    private int electric;
    @RkField(position = 1, length = 1)
    private int controller;
    @RkField(position = 2, length = 1)
    private int brakeHandle;
    @RkField(position = 3, length = 1)
    private int turnedHandle;
    @RkField(position = 4, length = 1)
    private int atmosphereLamp;
    @RkField(position = 5, length = 1)
    private int nearLight;
    @RkField(position = 6, length = 1)
    private int beam;
    @RkField(position = 7, length = 1)
    private int drivingLamp;
    @RkField(position = 8, length = 1)
    private int brakeLight;
    @RkField(position = 9, length = 1)
    private int frontLeftTurn;
    @RkField(position = 10, length = 1)
    private int frontRightTurn;
    @RkField(position = 11, length = 1)
    private int backLeftTurn;
    @RkField(position = 12, length = 1)
    private int backRightTurn;
    @RkField(position = 13, length = 1)
    private int horn;
    @RkField(position = 14, length = 1)
    private int converter;
    @RkField(position = 15, length = 1)
    private int batteryOverCharge;
    @RkField(position = 16, length = 1)
    private int elecChipHighTemperature;
    @RkField(position = 17, length = 1)
    private int elecChipLowTemperature;
    @RkField(position = 18, length = 1)
    private int btCommunication;
    @RkField(position = 19, length = 1)
    private int gpsCommunication;
    @RkField(position = 20, length = 1)
    private int gsmNet;
    @RkField(position = 21, length = 1)
    private int radioFrequencyCommunication;
    @RkField(position = 22, length = 1)
    private int centerControllerCommunication;
    @RkField(position = 23, length = 1)
    private int controllerCommunication;
    @RkField(position = 24, length = 1)
    private int batteryCommunication;
    @RkField(position = 25, length = 1)
    private int powerManager;

    public int getElectric() {
        return electric;
    }

    public int getController() {
        return controller;
    }

    public int getBrakeHandle() {
        return brakeHandle;
    }

    public int getTurnedHandle() {
        return turnedHandle;
    }

    public int getAtmosphereLamp() {
        return atmosphereLamp;
    }

    public int getNearLight() {
        return nearLight;
    }

    public int getBeam() {
        return beam;
    }

    public int getDrivingLamp() {
        return drivingLamp;
    }

    public int getBrakeLight() {
        return brakeLight;
    }

    public int getFrontLeftTurn() {
        return frontLeftTurn;
    }

    public int getFrontRightTurn() {
        return frontRightTurn;
    }

    public int getBackLeftTurn() {
        return backLeftTurn;
    }

    public int getBackRightTurn() {
        return backRightTurn;
    }

    public int getHorn() {
        return horn;
    }

    public int getConverter() {
        return converter;
    }

    public int getBatteryOverCharge() {
        return batteryOverCharge;
    }

    public int getElecChipHighTemperature() {
        return elecChipHighTemperature;
    }

    public int getElecChipLowTemperature() {
        return elecChipLowTemperature;
    }

    public int getBtCommunication() {
        return btCommunication;
    }

    public int getGpsCommunication() {
        return gpsCommunication;
    }

    public int getGsmNet() {
        return gsmNet;
    }

    public int getRadioFrequencyCommunication() {
        return radioFrequencyCommunication;
    }

    public int getCenterControllerCommunication() {
        return centerControllerCommunication;
    }

    public int getControllerCommunication() {
        return controllerCommunication;
    }

    public int getBatteryCommunication() {
        return batteryCommunication;
    }

    public int getPowerManager() {
        return powerManager;
    }
}
