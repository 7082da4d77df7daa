/*
 * Application subclass that stores its own instance in a static field during onCreate and exposes
 * it and shared services through static methods. isDebug and exitApplication dereference that
 * field and getLocalStorage passes it on, so they work only after onCreate has run; Constants and
 * LocalStorage reach the context the same way. Startup sets the instance, initializes Bluetooth
 * through RikyInfoBtUtils, then configures and installs the crash-screen library. onTerminate
 * disconnects Bluetooth before killing the package's background processes.
 */
package com.garvivex.newyadeatest.support;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.garvivex.newyadeatest.utils.RikyInfoBtUtils;

public class GlobalContext extends Application implements Thread.UncaughtExceptionHandler {

    private static final String TAG = GlobalContext.class.getSimpleName();

    private static GlobalContext globalContext = null;

    private static PowerManager.WakeLock wakeLock = null;

    /**
     * Private and never assigned after construction, so isDebug() returns false.
     */
    private boolean isDebug = false;

    public static LruCache<String, Bitmap> mMemoryCache;

    public static boolean isDebug() {
        return globalContext.isDebug;
    }

    public static GlobalContext getGlobalContext() {
        return globalContext;
    }

    public static SharedPreferences getLocalStorage() {
        return PreferenceManager.getDefaultSharedPreferences(globalContext);
    }

    public static PowerManager.WakeLock getWakeLock() {
        return wakeLock;
    }

    public static void exitApplication() {
        // Asks the system to kill the background processes of this app's own package.
        ActivityManager activityMgr = (ActivityManager) globalContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityMgr.killBackgroundProcesses(globalContext.getPackageName());
    }


    /**
     * Sizes the bitmap cache in kilobytes: maxMemory is converted from bytes to KB and one eighth
     * is kept, so a 256 MB heap gives 262,144 KB and a 32,768 KB cache. sizeOf also returns KB, so
     * both sides use one unit, and a bitmap under 1024 bytes counts as 0.
     */
    private void setupMemoryCache() {
        // Get the Max available memory
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other startup step, so code run from here that calls getGlobalContext,
        // directly or through Constants or LocalStorage, gets this instance.
        globalContext = this;
        RikyInfoBtUtils.initBluetooth();


        // Crash-screen settings: error details and a restart button are shown, activities are
        // tracked, and a minimum gap of 2000 ms between crashes is set before apply.
        CaocConfig.Builder.create()
                .backgroundMode(1)
                .enabled(true)
                .showErrorDetails(true)
                .showRestartButton(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .apply();


        CustomActivityOnCrash.install(this);


    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Bluetooth is disconnected first, before exitApplication kills the background processes.
        RikyInfoBtUtils.disconnect();
        exitApplication();
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String message = ex.getMessage();
        String logBody = Log.getStackTraceString(ex);
        String subject = String.format("%1$s\n%2$s", message, logBody);
    }
}
