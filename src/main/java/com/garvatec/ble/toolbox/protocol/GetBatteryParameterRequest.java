package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetBatteryParameterRequest extends RkRequest<GetBatteryParameterResponse> {
    GetBatteryParameterRequest(String deviceId,
                               Response.Listener<GetBatteryParameterResponse> listener, Response.ErrorListener errorListener) {
        // Method 0 reads item 3 and sends no body.
        super(deviceId, 0, 3, null, GetBatteryParameterResponse::new, listener, errorListener);
    }
}
