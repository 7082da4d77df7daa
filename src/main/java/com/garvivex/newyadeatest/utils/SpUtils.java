package com.garvivex.newyadeatest.utils;

import com.garvivex.newyadeatest.support.GlobalContext;

public class SpUtils {

    public static void putString(String key, String value) {
        // apply() writes to disk later, but a getString right after already sees the new value.
        GlobalContext.getLocalStorage().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return GlobalContext.getLocalStorage().getString(key, defValue);
    }
}
