package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;

/**
 * Adds nothing to UpgradeRequestResult; RequestUpgradeRequest constructs it as its reply.
 */
class RequestUpgradeResponse extends UpgradeRequestResult {
}
