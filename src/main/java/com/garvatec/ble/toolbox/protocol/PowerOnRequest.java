package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class PowerOnRequest extends RkRequest<OnPowerResponse> {
    PowerOnRequest(String deviceId, Response.Listener<OnPowerResponse> listener, Response.ErrorListener errorListener) {
        // Command code 3; PowerOffRequest uses 4 with the same constructor.
        super(deviceId, 3, OnPowerResponse::new, listener, errorListener);
    }
}
