package com.garvatec.ble.toolbox.protocol;

/**
 * The vehicle's GATT service and characteristics.
 */
public class CGGattAttributes {
    /**
     * Every UUID here is in the Bluetooth base form and differs only in the 16-bit part, ff00 to
     * ff06. RkBle compares characteristics case-insensitively, so letter case doesn't matter.
     */
    public static final String SERVICE_SPIRIT_SYNC_DATA = "0000ff00-0000-1000-8000-00805f9b34fb";
    /** Vehicle status, read. */
    public static final String SPIRIT_SYNCDATA = "0000ff01-0000-1000-8000-00805f9b34fb";
    /** Fault report, read. */
    public static final String SPIRIT_FAULTDATA = "0000ff02-0000-1000-8000-00805f9b34fb";
    /** Remote control commands, written; answered by notification. */
    public static final String SPIRIT_KEYFUNC = "0000ff03-0000-1000-8000-00805f9b34fb";
    /** Parameter frames, written; answered by notification. */
    public static final String SPIRIT_WRT_PARAM = "0000ff04-0000-1000-8000-00805f9b34fb";
    /** Firmware upgrade commands, written; answered by notification. */
    public static final String SPIRIT_UEUPGRADE = "0000ff05-0000-1000-8000-00805f9b34fb";
    /** Auth code, written; the AuthResult comes by notification. */
    public static final String SPIRIT_AUTH = "0000ff06-0000-1000-8000-00805f9b34fb";
}
