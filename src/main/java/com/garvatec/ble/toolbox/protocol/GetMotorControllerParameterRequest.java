package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetMotorControllerParameterRequest extends RkRequest<GetMotorControllerParameterResponse> {
    GetMotorControllerParameterRequest(String deviceId,
                                       Response.Listener<GetMotorControllerParameterResponse> listener, Response.ErrorListener errorListener) {
        // Method 0 reads item 18 and sends no body; the reply body holds the parameters.
        super(deviceId, 0, 18, null,
                GetMotorControllerParameterResponse::new, listener, errorListener);
    }
}
