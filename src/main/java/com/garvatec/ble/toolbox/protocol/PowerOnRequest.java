package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class PowerOnRequest extends RkRequest<OnPowerResponse> {
    PowerOnRequest(String deviceId, w<OnPowerResponse> listener, v errorListener) {
        super(deviceId, 3, OnPowerResponse::new, listener, errorListener);
    }
}
