package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetCustParameterRequest extends RkRequest<GetCustParameterResponse> {
    GetCustParameterRequest(String deviceId,
                            w<GetCustParameterResponse> listener, v errorListener) {
        super(deviceId, 0, 23, null, GetCustParameterResponse::new, listener, errorListener);
    }
}
