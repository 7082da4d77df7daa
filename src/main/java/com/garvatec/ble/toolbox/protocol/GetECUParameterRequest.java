package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetECUParameterRequest extends RkRequest<GetECUParameterResponse> {
    GetECUParameterRequest(String deviceId, w<GetECUParameterResponse> listener, v errorListener) {
        super(deviceId, 0, 22, null, GetECUParameterResponse::new, listener, errorListener);
    }
}
