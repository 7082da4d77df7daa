package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.Response;

class SetGearParameterRequest extends RkRequest<SetGearParameterResponse> {
    SetGearParameterRequest(String deviceId, GearParameter gearParameter,
                            Response.Listener<SetGearParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 14, bytes(gearParameter),
                SetGearParameterResponse::new, listener, errorListener);
    }
}
