package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetGearParameterRequest extends RkRequest<GetGearParameterResponse> {
    GetGearParameterRequest(String deviceId,
                            Response.Listener<GetGearParameterResponse> listener, Response.ErrorListener errorListener) {
        // Method 0 reads item 14 and sends no body.
        super(deviceId, 0, 14, null, GetGearParameterResponse::new, listener, errorListener);
    }
}
