package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;

/**
 * Adds nothing to RemoteControlResult; PowerOnRequest constructs it as its reply.
 */
class OnPowerResponse extends RemoteControlResult {
}
