package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class FindRequest extends RkRequest<FindCarResponse> {
    FindRequest(String deviceId, Response.Listener<FindCarResponse> listener, Response.ErrorListener errorListener) {
        // Only the value 5 is passed; this request carries no body.
        super(deviceId, 5, FindCarResponse::new, listener, errorListener);
    }
}
