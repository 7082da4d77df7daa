package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetSpeedParameterRequest extends RkRequest<GetSpeedParameterResponse> {
    GetSpeedParameterRequest(String deviceId,
                             Response.Listener<GetSpeedParameterResponse> listener, Response.ErrorListener errorListener) {
        // Selector 19, first argument 0, no payload: the same shape as the other reads.
        super(deviceId, 0, 19, null, GetSpeedParameterResponse::new, listener, errorListener);
    }
}
