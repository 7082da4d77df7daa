package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetECUParameterRequest extends RkRequest<GetECUParameterResponse> {
    GetECUParameterRequest(String deviceId, Response.Listener<GetECUParameterResponse> listener, Response.ErrorListener errorListener) {
        // Method 0 reads item 22 and sends no body.
        super(deviceId, 0, 22, null, GetECUParameterResponse::new, listener, errorListener);
    }
}
