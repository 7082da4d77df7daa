package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetMotorControllerParameterRequest extends RkRequest<GetMotorControllerParameterResponse> {
    GetMotorControllerParameterRequest(String deviceId,
                                       w<GetMotorControllerParameterResponse> listener, v errorListener) {
        super(deviceId, 0, 18, null,
                GetMotorControllerParameterResponse::new, listener, errorListener);
    }
}
