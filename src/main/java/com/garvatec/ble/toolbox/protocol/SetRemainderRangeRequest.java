package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetRemainderRangeRequest extends RkRequest<SetRemainderRangeResponse> {
    SetRemainderRangeRequest(String deviceId, boolean isOn,
                             w<SetRemainderRangeResponse> listener, v errorListener) {
        super(deviceId, 1, 15, Frame.toBytes(Frame.toByte(isOn)),
                SetRemainderRangeResponse::new, listener, errorListener);
    }
}
