package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.Response;

class SetRemainderRangeRequest extends RkRequest<SetRemainderRangeResponse> {
    SetRemainderRangeRequest(String deviceId, boolean isOn,
                             Response.Listener<SetRemainderRangeResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 15, Frame.toBytes(Frame.toByte(isOn)),
                SetRemainderRangeResponse::new, listener, errorListener);
    }
}
