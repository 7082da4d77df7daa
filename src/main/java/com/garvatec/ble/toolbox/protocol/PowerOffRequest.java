package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class PowerOffRequest extends RkRequest<OffPowerResponse> {
    PowerOffRequest(String deviceId, w<OffPowerResponse> listener, v errorListener) {
        super(deviceId, 4, OffPowerResponse::new, listener, errorListener);
    }
}
