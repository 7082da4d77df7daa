package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetBatteryParameterRequest extends RkRequest<GetBatteryParameterResponse> {
    GetBatteryParameterRequest(String deviceId,
                               w<GetBatteryParameterResponse> listener, v errorListener) {
        super(deviceId, 0, 3, null, GetBatteryParameterResponse::new, listener, errorListener);
    }
}
