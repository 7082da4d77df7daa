package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetSpeedParameterRequest extends RkRequest<GetSpeedParameterResponse> {
    GetSpeedParameterRequest(String deviceId,
                             w<GetSpeedParameterResponse> listener, v errorListener) {
        super(deviceId, 0, 19, null, GetSpeedParameterResponse::new, listener, errorListener);
    }
}
