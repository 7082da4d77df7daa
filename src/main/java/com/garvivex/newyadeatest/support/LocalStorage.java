/*
 * Static key-value store for the user id, the vehicle SN id and two integer permission flags, kept
 * in the app's default SharedPreferences. The preferences handle is fetched once at class load
 * through GlobalContext, so this class must not be touched before the Application's onCreate. Each
 * save writes with apply, which updates memory at once and writes to disk in the background.
 */
package com.garvivex.newyadeatest.support;

import android.content.SharedPreferences;

public class LocalStorage {

    private final static SharedPreferences localStorage = GlobalContext.getLocalStorage();

    private final static String USER_ID = "user_id";
    private final static String SN_ID = "sn_id";
    private final static String Rebind_Permission = "rebind_permission";
    private final static String Detect_Permission = "detect_permission";

    public static void saveUserID(String status) {
        localStorage.edit().putString(USER_ID, status).apply();
    }

    public static String getUserID() {
        // Returns an empty string when no user id has been saved; getSNID behaves the same way.
        return localStorage.getString(USER_ID, "");
    }

    public static void saveSNID(String status) {
        localStorage.edit().putString(SN_ID, status).apply();
    }

    public static String getSNID() {
        return localStorage.getString(SN_ID, "");
    }

    public static void saveRebindPermission(int status) {
        localStorage.edit().putInt(Rebind_Permission, status).apply();
    }

    public static int getRebindPermission() {
        // Defaults to 1 when never saved; the detect flag uses the same default.
        return localStorage.getInt(Rebind_Permission,1);
    }

    public static void saveDetectPermission(int status) {
        localStorage.edit().putInt(Detect_Permission, status).apply();
    }

    public static int getDetectPermission() {
        return localStorage.getInt(Detect_Permission,1);
    }


}
