package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class OpenBoxRequest extends RkRequest<OpenBoxResponse> {
    OpenBoxRequest(String deviceId, Response.Listener<OpenBoxResponse> listener, Response.ErrorListener errorListener) {
        // Command code 2, the code OpenBoxOnSubscribe writes to SPIRIT_KEYFUNC.
        super(deviceId, 2, OpenBoxResponse::new, listener, errorListener);
    }
}
