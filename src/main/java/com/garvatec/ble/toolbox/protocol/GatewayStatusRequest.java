package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.Response;

class GatewayStatusRequest extends RkRequest<GatewayStatusResponse> {
    GatewayStatusRequest(String deviceId, boolean isOpen,
                         Response.Listener<GatewayStatusResponse> listener, Response.ErrorListener errorListener) {
        // Writes item 16; the one body byte is 1 when isOpen is true, else 0.
        super(deviceId, 1, 16, Frame.toBytes(Frame.toByte(isOpen)),
                GatewayStatusResponse::new, listener, errorListener);
    }
}
