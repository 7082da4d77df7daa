package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.Response;

class SetECUParameterRequest extends RkRequest<SetECUParameterResponse> {
    SetECUParameterRequest(String deviceId, RK4102ECUParameter ecuParameter,
                           Response.Listener<SetECUParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 22, bytes(ecuParameter),
                SetECUParameterResponse::new, listener, errorListener);
    }
}
