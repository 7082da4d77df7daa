package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetVSRequest extends RkRequest<GetVSResponse> {
    GetVSRequest(String deviceId, w<GetVSResponse> listener, v errorListener) {
        super(0, deviceId, CGGattAttributes.SPIRIT_SYNCDATA, null,
                GetVSResponse::new, listener, errorListener);
    }
}
