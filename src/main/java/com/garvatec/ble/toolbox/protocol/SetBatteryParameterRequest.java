package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetBatteryParameterRequest extends RkRequest<SetBatteryParameterResponse> {
    SetBatteryParameterRequest(String deviceId, BatteryParameter batteryParameter,
                               w<SetBatteryParameterResponse> listener, v errorListener) {
        super(deviceId, 1, 3, bytes(batteryParameter),
                SetBatteryParameterResponse::new, listener, errorListener);
    }
}
