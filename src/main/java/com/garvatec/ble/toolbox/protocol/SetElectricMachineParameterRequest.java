package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetElectricMachineParameterRequest extends RkRequest<SetElectricMachineParameterResponse> {
    SetElectricMachineParameterRequest(String deviceId, ElectricMachineParameter electricMachineParameter,
                                       w<SetElectricMachineParameterResponse> listener, v errorListener) {
        super(deviceId, 1, 2, bytes(electricMachineParameter),
                SetElectricMachineParameterResponse::new, listener, errorListener);
    }
}
