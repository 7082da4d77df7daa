package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;

/**
 * Adds nothing to FirmwareVersion; the type marks item 241's reply.
 */
class GetFirmwareVersionResponse extends FirmwareVersion {
}
