package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetElectricMachineParameterRequest extends RkRequest<GetElectricMachineParameterResponse> {
    GetElectricMachineParameterRequest(String deviceId,
                                       Response.Listener<GetElectricMachineParameterResponse> listener, Response.ErrorListener errorListener) {
        // Method 0 reads item 2 and sends no body; the reply body holds the parameters.
        super(deviceId, 0, 2, null,
                GetElectricMachineParameterResponse::new, listener, errorListener);
    }
}
