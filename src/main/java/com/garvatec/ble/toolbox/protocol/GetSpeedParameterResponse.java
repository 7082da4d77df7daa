package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;

/**
 * Adds nothing to SpeedParameter; it is the reply type this request constructs.
 */
class GetSpeedParameterResponse extends SpeedParameter {
}
