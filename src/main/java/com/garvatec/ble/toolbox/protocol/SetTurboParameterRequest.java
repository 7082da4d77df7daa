package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.Response;

class SetTurboParameterRequest extends RkRequest<SetTurboParameterResponse> {
    SetTurboParameterRequest(String deviceId, TurboParameter turboParameter,
                             Response.Listener<SetTurboParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 20, bytes(turboParameter),
                SetTurboParameterResponse::new, listener, errorListener);
    }
}
