package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetTurboParameterRequest extends RkRequest<GetTurboParameterResponse> {
    GetTurboParameterRequest(String deviceId,
                             Response.Listener<GetTurboParameterResponse> listener, Response.ErrorListener errorListener) {
        // Selector 20 read the same way: first argument 0 and no payload.
        super(deviceId, 0, 20, null, GetTurboParameterResponse::new, listener, errorListener);
    }
}
