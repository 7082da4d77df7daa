package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.Response;

class SetSpeedParameterRequest extends RkRequest<SetSpeedParameterResponse> {
    SetSpeedParameterRequest(String deviceId, SpeedParameter speedParameter,
                             Response.Listener<SetSpeedParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 19, bytes(speedParameter),
                SetSpeedParameterResponse::new, listener, errorListener);
    }
}
