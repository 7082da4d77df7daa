package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class SetCustParameterRequest extends RkRequest<SetCustParameterResponse> {
    SetCustParameterRequest(String deviceId, CustParameter custParameter,
                            w<SetCustParameterResponse> listener, v errorListener) {
        super(deviceId, 1, 23, bytes(custParameter),
                SetCustParameterResponse::new, listener, errorListener);
    }
}
