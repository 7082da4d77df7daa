package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetSpeedParameterRequest extends RkRequest<SetSpeedParameterResponse> {
    SetSpeedParameterRequest(String deviceId, SpeedParameter speedParameter,
                             w<SetSpeedParameterResponse> listener, v errorListener) {
        super(deviceId, 1, 19, bytes(speedParameter),
                SetSpeedParameterResponse::new, listener, errorListener);
    }
}
