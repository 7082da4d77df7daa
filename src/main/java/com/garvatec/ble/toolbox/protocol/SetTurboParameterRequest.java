package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetTurboParameterRequest extends RkRequest<SetTurboParameterResponse> {
    SetTurboParameterRequest(String deviceId, TurboParameter turboParameter,
                             w<SetTurboParameterResponse> listener, v errorListener) {
        super(deviceId, 1, 20, bytes(turboParameter),
                SetTurboParameterResponse::new, listener, errorListener);
    }
}
