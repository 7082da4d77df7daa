package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.o;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetRemainderRangeRequest extends RkRequest<SetRemainderRangeResponse> {
    SetRemainderRangeRequest(String deviceId, boolean isOn,
                             w<SetRemainderRangeResponse> listener, v errorListener) {
        super(deviceId, 1, 15, o.a(o.a(isOn)),
                SetRemainderRangeResponse::new, listener, errorListener);
    }
}
