package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetRemainderRangeStatusRequest extends RkRequest<GetRemainderRangeStatusResponse> {
    GetRemainderRangeStatusRequest(String deviceId,
                                   Response.Listener<GetRemainderRangeStatusResponse> listener, Response.ErrorListener errorListener) {
        // Method 0 reads item 15 and sends no body.
        super(deviceId, 0, 15, null, GetRemainderRangeStatusResponse::new, listener, errorListener);
    }
}
