package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class CheckUpgradeFileMD5Request extends RkRequest<CheckUpgradeFileMD5Response> {
    CheckUpgradeFileMD5Request(String deviceId, UpgradeFirmwareCheck upgradeFirmwareCheck,
                               w<CheckUpgradeFileMD5Response> listener, v errorListener) {
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(5, bytes(upgradeFirmwareCheck)),
                CheckUpgradeFileMD5Response::new, listener, errorListener);
    }
}
