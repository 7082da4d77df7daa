package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;

import rx.Observable;

/**
 * The terminal's firmware upgrade commands (see UeUpgradeManager).
 */
public interface Rk410ApiService {

    /**
     * The only call here answered with UpgradeRequestResult; the rest return UpgradeResult.
     */
    Observable<UpgradeRequestResult> requestUpgrade(String deviceId, UpgradeFirmware upgradeFirmware);

    Observable<UpgradeResult> startPackage(String deviceId, UpgradeStartPackage upgradeStartPackage);

    Observable<UpgradeResult> transmitFrameData(String deviceId, byte[] frameData);

    Observable<UpgradeResult> endPackage(String deviceId, UpgradeEndPackage endPackage);

    Observable<UpgradeResult> checkUpgradeFileMD5(String deviceId, UpgradeFirmwareCheck upgradeFirmwareCheck);

    /**
     * Takes only the device; RestartECURequest sends command 6 with no data.
     */
    Observable<UpgradeResult> restartECU(String deviceId);
}
