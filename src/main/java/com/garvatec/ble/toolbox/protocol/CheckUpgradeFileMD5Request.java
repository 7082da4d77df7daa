package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.Response;

class CheckUpgradeFileMD5Request extends RkRequest<CheckUpgradeFileMD5Response> {
    CheckUpgradeFileMD5Request(String deviceId, UpgradeFirmwareCheck upgradeFirmwareCheck,
                               Response.Listener<CheckUpgradeFileMD5Response> listener, Response.ErrorListener errorListener) {
        // A write of command 5 with the serialized check, on the upgrade characteristic.
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(5, bytes(upgradeFirmwareCheck)),
                CheckUpgradeFileMD5Response::new, listener, errorListener);
    }
}
