package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetGearParameterRequest extends RkRequest<GetGearParameterResponse> {
    GetGearParameterRequest(String deviceId,
                            w<GetGearParameterResponse> listener, v errorListener) {
        super(deviceId, 0, 14, null, GetGearParameterResponse::new, listener, errorListener);
    }
}
