package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetFaultRequest extends RkRequest<GetFaultResponse> {
    GetFaultRequest(String deviceId, Response.Listener<GetFaultResponse> listener, Response.ErrorListener errorListener) {
        // Reads the fault characteristic directly; the answer comes on channel 1.
        super(0, deviceId, CGGattAttributes.SPIRIT_FAULTDATA, null,
                GetFaultResponse::new, listener, errorListener);
    }
}
