package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.Response;

class SetElectricMachineParameterRequest extends RkRequest<SetElectricMachineParameterResponse> {
    SetElectricMachineParameterRequest(String deviceId, ElectricMachineParameter electricMachineParameter,
                                       Response.Listener<SetElectricMachineParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 2, bytes(electricMachineParameter),
                SetElectricMachineParameterResponse::new, listener, errorListener);
    }
}
