package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetTurboParameterRequest extends RkRequest<GetTurboParameterResponse> {
    GetTurboParameterRequest(String deviceId,
                             w<GetTurboParameterResponse> listener, v errorListener) {
        super(deviceId, 0, 20, null, GetTurboParameterResponse::new, listener, errorListener);
    }
}
