package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetGearParameterRequest extends RkRequest<SetGearParameterResponse> {
    SetGearParameterRequest(String deviceId, GearParameter gearParameter,
                            w<SetGearParameterResponse> listener, v errorListener) {
        super(deviceId, 1, 14, bytes(gearParameter),
                SetGearParameterResponse::new, listener, errorListener);
    }
}
