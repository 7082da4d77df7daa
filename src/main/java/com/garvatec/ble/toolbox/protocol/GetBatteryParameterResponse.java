package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;

/**
 * Adds nothing to BatteryParameter; the type marks item 3's reply.
 */
class GetBatteryParameterResponse extends BatteryParameter {
}
