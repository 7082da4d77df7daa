package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class PowerOffRequest extends RkRequest<OffPowerResponse> {
    PowerOffRequest(String deviceId, Response.Listener<OffPowerResponse> listener, Response.ErrorListener errorListener) {
        // Command code 4; PowerOnRequest uses 3 with the same constructor.
        super(deviceId, 4, OffPowerResponse::new, listener, errorListener);
    }
}
