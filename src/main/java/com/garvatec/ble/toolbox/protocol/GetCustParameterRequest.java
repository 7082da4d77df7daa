package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetCustParameterRequest extends RkRequest<GetCustParameterResponse> {
    GetCustParameterRequest(String deviceId,
                            Response.Listener<GetCustParameterResponse> listener, Response.ErrorListener errorListener) {
        // Method 0 reads item 23 and sends no body.
        super(deviceId, 0, 23, null, GetCustParameterResponse::new, listener, errorListener);
    }
}
