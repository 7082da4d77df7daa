package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class LockRequest extends RkRequest<CarLockResponse> {
    LockRequest(String deviceId, Response.Listener<CarLockResponse> listener, Response.ErrorListener errorListener) {
        // Command code 0, the same code LockCommand passes to Frame.command.
        super(deviceId, 0, CarLockResponse::new, listener, errorListener);
    }
}
