package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.GearParameter;

/**
 * Adds nothing to GearParameter; the type marks item 14's reply.
 */
class GetGearParameterResponse extends GearParameter {
}
