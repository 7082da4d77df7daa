// Stand-in for the phone's hardware (part of the host): Robolectric's package manager reports no
// Bluetooth LE, so the app would take itself for a phone without BLE. This shadow, named in
// robolectric.properties, reports the feature before the Application starts.
package com.garvivex.newyadeatest.host;

import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class PhonePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected boolean hasSystemFeature(String name) {
        return PackageManager.FEATURE_BLUETOOTH_LE.equals(name) || super.hasSystemFeature(name);
    }
}
