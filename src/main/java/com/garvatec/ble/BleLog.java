package com.garvatec.ble;

import android.util.Log;

/**
 * The SDK's debug log, off unless switched on.
 */
public class BleLog {
    private static boolean DEBUG = false;

    public static boolean isDEBUG() {
        return DEBUG;
    }

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    /**
     * The string is formatted only when DEBUG is on, so disabled calls cost little.
     */
    public static void d(String format, Object... args) {
        if (DEBUG) {
            Log.d("BleLog", String.format(format, args));
        }
    }
}
