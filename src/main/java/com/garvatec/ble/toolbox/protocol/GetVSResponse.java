package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

/**
 * Adds nothing to VehicleStatus; GetVSRequest constructs it as its reply.
 */
class GetVSResponse extends VehicleStatus {
}
