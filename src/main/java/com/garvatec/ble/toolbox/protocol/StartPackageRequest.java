package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.Response;

class StartPackageRequest extends RkRequest<StartPackageResponse> {
    StartPackageRequest(String deviceId, UpgradeStartPackage upgradeStartPackage,
                        Response.Listener<StartPackageResponse> listener, Response.ErrorListener errorListener) {
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(2, bytes(upgradeStartPackage)),
                StartPackageResponse::new, listener, errorListener);
    }
}
