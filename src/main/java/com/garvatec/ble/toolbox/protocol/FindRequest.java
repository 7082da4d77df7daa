package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class FindRequest extends RkRequest<FindCarResponse> {
    FindRequest(String deviceId, w<FindCarResponse> listener, v errorListener) {
        super(deviceId, 5, FindCarResponse::new, listener, errorListener);
    }
}
