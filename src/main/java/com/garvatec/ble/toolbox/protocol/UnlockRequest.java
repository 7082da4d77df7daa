package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class UnlockRequest extends RkRequest<CarUnLockResponse> {
    UnlockRequest(String deviceId, w<CarUnLockResponse> listener, v errorListener) {
        super(deviceId, 1, CarUnLockResponse::new, listener, errorListener);
    }
}
