package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class LockRequest extends RkRequest<CarLockResponse> {
    LockRequest(String deviceId, w<CarLockResponse> listener, v errorListener) {
        super(deviceId, 0, CarLockResponse::new, listener, errorListener);
    }
}
