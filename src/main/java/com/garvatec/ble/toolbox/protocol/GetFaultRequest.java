package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetFaultRequest extends RkRequest<GetFaultResponse> {
    GetFaultRequest(String deviceId, w<GetFaultResponse> listener, v errorListener) {
        super(0, deviceId, CGGattAttributes.SPIRIT_FAULTDATA, null,
                GetFaultResponse::new, listener, errorListener);
    }
}
