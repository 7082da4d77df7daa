package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;

/**
 * Adds nothing to ElectricMachineParameter; the type marks item 2's reply.
 */
class GetElectricMachineParameterResponse extends ElectricMachineParameter {
}
