package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.Response;

class RequestUpgradeRequest extends RkRequest<RequestUpgradeResponse> {
    RequestUpgradeRequest(String deviceId, UpgradeFirmware upgradeFirmware,
                          Response.Listener<RequestUpgradeResponse> listener, Response.ErrorListener errorListener) {
        // Command 1 on SPIRIT_UEUPGRADE followed by bytes(upgradeFirmware); RestartECURequest
        // sends command 6 there.
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(1, bytes(upgradeFirmware)),
                RequestUpgradeResponse::new, listener, errorListener);
    }
}
