/*
 * Part of the stand-in for the vehicle (a device; see Vehicle): the protocol the app's BleService
 * speaks (monitor and parameter screens). Frames written to the vehicle are 0x07, a command byte,
 * then its parameters; the vehicle answers queries with 0x08 0x02 frames, sends 0x04 0x01 data
 * frames (voltage, current, temperature, speed, mileage, SOC, remaining mileage, fault count),
 * 0x04 0x02 fault frames after a self check, and its battery level on the standard battery service.
 */
package com.garvivex.stubs.vehicle;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/** The vehicle's own state, changed by the frames written to it. */
public class BikeProfile extends Profile {

    public static final UUID DATA_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID DATA_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID DATA_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /** Lock answers: 0x01 fortified, 0x02 unfortified. */
    private int lock = 0x01;
    /** Start answers: 0x04 keyless start, 0x0E keyless off. */
    private int start = 0x0E;
    private int gear = 1;
    /** Battery voltage mode in volts: 48, 60 or 72. */
    private int voltageMode = 48;
    private int lightDelay = 10;
    private int lightOnHour = 18;
    private int lightOnMinute = 0;
    private int lightOffHour = 6;
    private int lightOffMinute = 0;
    private int hour = 12;
    private int minute = 0;
    /** The last anti-theft / action code received (0 none). */
    private int alarm;
    private int red;
    private int green;
    private int blue;

    /** Measured values, in hundredths where the frame has them so. */
    private int voltage = 5136;
    private int current = 150;
    private int temperature = 2530;
    private int speed = 0;
    private int mileage = 123;
    private int soc = 80;
    private int remainingMileage = 40;
    private byte[] faults = new byte[0];

    @Override
    protected void declare(Layout layout) {
        layout.characteristic(DATA_SERVICE, DATA_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)
                .characteristic(DATA_SERVICE, DATA_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(BATTERY_SERVICE, BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    @Override
    protected synchronized byte[] read(UUID characteristic) {
        return BATTERY_LEVEL.equals(characteristic) ? new byte[]{(byte) soc} : null;
    }

    @Override
    protected synchronized void write(UUID characteristic, byte[] frame) {
        if (!DATA_WRITE.equals(characteristic) || frame.length < 3 || frame[0] != 0x07) {
            return;
        }
        int value = frame[2] & 0xff;
        switch (frame[1]) {
            case 0x01:
                action(value);
                break;
            case 0x02:
                if (frame.length >= 5) {
                    red = value;
                    blue = frame[3] & 0xff;
                    green = frame[4] & 0xff;
                }
                break;
            case 0x03:
                if (value != 0xff) {
                    voltageMode = value;
                }
                break;
            case 0x04:
                if (value != 0xff) {
                    gear = value;
                }
                break;
            case 0x05:
                if (frame.length >= 4) {
                    hour = value;
                    minute = frame[3] & 0xff;
                }
                break;
            case 0x06:
                lightDelay = value;
                break;
            case 0x07:
                if (frame.length >= 4) {
                    lightOnHour = value;
                    lightOnMinute = frame[3] & 0xff;
                }
                break;
            case 0x08:
                if (frame.length >= 4) {
                    lightOffHour = value;
                    lightOffMinute = frame[3] & 0xff;
                }
                break;
            case 0x10:
                query(value);
                break;
            default:
                break;
        }
    }

    /** Codes as the anti-theft screen numbers them. */
    private void action(int code) {
        if (code == 0xff) {
            return;
        }
        alarm = code;
        switch (code) {
            case 1:
                lock = 0x01;
                break;
            case 2:
                lock = 0x02;
                break;
            case 4:
                start = 0x04;
                break;
            case 14:
                start = 0x0E;
                break;
            case 10:
                mileage = 0;
                break;
            case 13:
                sendFaults();
                break;
            default:
                break;
        }
    }

    private void query(int selector) {
        switch (selector) {
            case 0x01:
                send(DATA_NOTIFY, new byte[]{0x08, 0x02, 0x01, (byte) lock});
                break;
            case 0x04:
                send(DATA_NOTIFY, new byte[]{0x08, 0x02, 0x04, (byte) start});
                break;
            case 0x20:
                send(DATA_NOTIFY, new byte[]{0x08, 0x02, 0x20, (byte) lock, (byte) start, (byte) gear,
                        (byte) voltageMode, (byte) lightDelay, (byte) lightOnHour, (byte) lightOnMinute,
                        (byte) lightOffHour, (byte) lightOffMinute, (byte) hour, (byte) minute, (byte) alarm});
                break;
            default:
                break;
        }
    }

    @Override
    protected void subscribed(UUID characteristic) {
        if (DATA_NOTIFY.equals(characteristic)) {
            sendData();
        } else if (BATTERY_LEVEL.equals(characteristic)) {
            sendBattery();
        }
    }

    @Override
    protected void tick() {
        sendData();
        sendBattery();
    }

    private synchronized void sendData() {
        send(DATA_NOTIFY, new byte[]{0x04, 0x01, (byte) voltage, (byte) (voltage >> 8), (byte) current,
                (byte) (current >> 8), (byte) temperature, (byte) (temperature >> 8), (byte) speed,
                (byte) (speed >> 8), (byte) mileage, (byte) (mileage >> 8), (byte) soc, (byte) remainingMileage,
                (byte) faults.length});
    }

    private synchronized void sendBattery() {
        send(BATTERY_LEVEL, new byte[]{(byte) soc});
    }

    /** 0x04 0x02, the number of faults, then their codes. */
    private void sendFaults() {
        byte[] frame = new byte[3 + faults.length];
        frame[0] = 0x04;
        frame[1] = 0x02;
        frame[2] = (byte) faults.length;
        System.arraycopy(faults, 0, frame, 3, faults.length);
        send(DATA_NOTIFY, frame);
    }

    /** Sets the measured values the data frames carry (voltage, current, temperature in hundredths). */
    public synchronized void setMeasures(int voltage, int current, int temperature, int speed, int mileage,
                                         int soc, int remainingMileage) {
        this.voltage = voltage;
        this.current = current;
        this.temperature = temperature;
        this.speed = speed;
        this.mileage = mileage;
        this.soc = soc;
        this.remainingMileage = remainingMileage;
    }

    /** The fault codes a self check reports. */
    public synchronized void setFaults(byte... faults) {
        this.faults = faults.clone();
    }

    public synchronized int getGear() {
        return gear;
    }

    public synchronized int getVoltageMode() {
        return voltageMode;
    }

    public synchronized int getLightDelay() {
        return lightDelay;
    }

    /** Light-on time as hour * 60 + minute. */
    public synchronized int getLightOn() {
        return lightOnHour * 60 + lightOnMinute;
    }

    /** Light-off time as hour * 60 + minute. */
    public synchronized int getLightOff() {
        return lightOffHour * 60 + lightOffMinute;
    }

    /** The vehicle's clock as hour * 60 + minute. */
    public synchronized int getTime() {
        return hour * 60 + minute;
    }

    public synchronized int getAlarm() {
        return alarm;
    }

    /** Ambient light colour as 0xRRGGBB. */
    public synchronized int getColour() {
        return (red << 16) | (green << 8) | blue;
    }
}
