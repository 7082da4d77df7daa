package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;

/**
 * Adds nothing to UpgradeResult; RestartECURequest constructs it as its reply.
 */
class RestartECUResponse extends UpgradeResult {
}
