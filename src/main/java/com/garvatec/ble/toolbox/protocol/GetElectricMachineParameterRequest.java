package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetElectricMachineParameterRequest extends RkRequest<GetElectricMachineParameterResponse> {
    GetElectricMachineParameterRequest(String deviceId,
                                       w<GetElectricMachineParameterResponse> listener, v errorListener) {
        super(deviceId, 0, 2, null,
                GetElectricMachineParameterResponse::new, listener, errorListener);
    }
}
