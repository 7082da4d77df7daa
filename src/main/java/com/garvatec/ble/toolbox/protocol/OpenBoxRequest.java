package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class OpenBoxRequest extends RkRequest<OpenBoxResponse> {
    OpenBoxRequest(String deviceId, w<OpenBoxResponse> listener, v errorListener) {
        super(deviceId, 2, OpenBoxResponse::new, listener, errorListener);
    }
}
