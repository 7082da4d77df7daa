package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.o;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class RequestUpgradeRequest extends RkRequest<RequestUpgradeResponse> {
    RequestUpgradeRequest(String deviceId, UpgradeFirmware upgradeFirmware,
                          w<RequestUpgradeResponse> listener, v errorListener) {
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, o.a(1, bytes(upgradeFirmware)),
                RequestUpgradeResponse::new, listener, errorListener);
    }
}
