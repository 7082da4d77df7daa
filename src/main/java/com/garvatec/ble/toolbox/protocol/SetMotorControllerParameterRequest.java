package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetMotorControllerParameterRequest extends RkRequest<SetMotorControllerParameterResponse> {
    SetMotorControllerParameterRequest(String deviceId, MotorControllerParameter motorControllerParameter,
                                       w<SetMotorControllerParameterResponse> listener, v errorListener) {
        super(deviceId, 1, 18, bytes(motorControllerParameter),
                SetMotorControllerParameterResponse::new, listener, errorListener);
    }
}
