package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class UnlockRequest extends RkRequest<CarUnLockResponse> {
    UnlockRequest(String deviceId, Response.Listener<CarUnLockResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, CarUnLockResponse::new, listener, errorListener);
    }
}
