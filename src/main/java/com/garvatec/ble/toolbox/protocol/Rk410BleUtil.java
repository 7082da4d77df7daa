package com.garvatec.ble.toolbox.protocol;

import android.util.Base64;

/**
 * Helpers of the RK410 protocol.
 */
public class Rk410BleUtil {
    /**
     * The common auth code (16 zero bytes, Base64) that vehicles accept when no vehicle's own code
     * is known.
     */
    public static String createCommonAuthCodeStr() {
        return Base64.encodeToString(new byte[16], Base64.NO_WRAP);
    }
}
