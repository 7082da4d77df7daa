package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.Response;

class SetMotorControllerParameterRequest extends RkRequest<SetMotorControllerParameterResponse> {
    SetMotorControllerParameterRequest(String deviceId, MotorControllerParameter motorControllerParameter,
                                       Response.Listener<SetMotorControllerParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 18, bytes(motorControllerParameter),
                SetMotorControllerParameterResponse::new, listener, errorListener);
    }
}
