package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.CallAndMsgBody;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.Response;

class SetCallAndMsgParameterRequest extends RkRequest<SetCallAndMsgParameterResponse> {
    SetCallAndMsgParameterRequest(String deviceId, CallAndMsgParameter callAndMsgParameter,
                                  Response.Listener<SetCallAndMsgParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 24, CallAndMsgBody.of(callAndMsgParameter),
                SetCallAndMsgParameterResponse::new, listener, errorListener);
    }
}
