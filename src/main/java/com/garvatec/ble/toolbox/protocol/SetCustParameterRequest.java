package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.Response;

class SetCustParameterRequest extends RkRequest<SetCustParameterResponse> {
    SetCustParameterRequest(String deviceId, CustParameter custParameter,
                            Response.Listener<SetCustParameterResponse> listener, Response.ErrorListener errorListener) {
        super(deviceId, 1, 23, bytes(custParameter),
                SetCustParameterResponse::new, listener, errorListener);
    }
}
