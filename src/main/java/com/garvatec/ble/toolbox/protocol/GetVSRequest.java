package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetVSRequest extends RkRequest<GetVSResponse> {
    GetVSRequest(String deviceId, Response.Listener<GetVSResponse> listener, Response.ErrorListener errorListener) {
        // Targets SPIRIT_SYNCDATA with first argument 0, where the upgrade requests pass 1.
        super(0, deviceId, CGGattAttributes.SPIRIT_SYNCDATA, null,
                GetVSResponse::new, listener, errorListener);
    }
}
