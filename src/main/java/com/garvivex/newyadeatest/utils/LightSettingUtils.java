package com.garvivex.newyadeatest.utils;

import android.graphics.Color;

/**
 * Mood light: keeps the last chosen colour and sends it to the vehicle with the light parameters
 * cached by RikyInfoBtUtils (read from the vehicle first when none are cached).
 */
public class LightSettingUtils {

    /** The restore orange until a colour is chosen or read from the vehicle. */
    private static Integer lastSelectedEmotionColor = Color.argb(0, 255, 110, 0);

    public interface OnEmotionLightSettingListener {
        /**
         * @param result 0 success, 1 the vehicle refused or did not answer the write, 2 the light
         *             parameters could not be read
         */
        void onResult(int result);
    }

    public static Integer getLastSelectedEmotionColor() {
        return lastSelectedEmotionColor;
    }

    public static void setLastSelectedEmotionColor(int color) {
        lastSelectedEmotionColor = color;
    }

    public static void setEmotionLight(final OnEmotionLightSettingListener listener) {
        // Captured now, so a colour chosen while the parameters are being read doesn't change this
        // send.
        final Integer color = lastSelectedEmotionColor;
        if (RikyInfoBtUtils.mLightParameter != null) {
            send(RikyInfoBtUtils.mLightParameter, color, listener);
            return;
        }
        // Nothing is cached, so read the vehicle first. A null read reports 2, and nothing is
        // written.
        RikyInfoBtUtils.getLightCustParams(parameter -> {
            if (parameter == null) {
                listener.onResult(2);
            } else {
                send(parameter, color, listener);
            }
        });
    }

    private static void send(RikyInfoBtUtils.LightParameter parameter, Integer color,
                             final OnEmotionLightSettingListener listener) {
        // A null colour keeps the colour read from the vehicle.
        if (color != null) {
            lastSelectedEmotionColor = color;
            parameter.color = color;
        }
        // Maps the write outcome: true gives 0, false gives 1.
        RikyInfoBtUtils.setLightCustParams(parameter, isSuccess -> listener.onResult(isSuccess ? 0 : 1));
    }
}
