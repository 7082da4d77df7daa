package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.Response;

class SetBatteryParameterRequest extends RkRequest<SetBatteryParameterResponse> {
    SetBatteryParameterRequest(String deviceId, BatteryParameter batteryParameter,
                               Response.Listener<SetBatteryParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 3, bytes(batteryParameter),
                SetBatteryParameterResponse::new, listener, errorListener);
    }
}
