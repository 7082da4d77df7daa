package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GatewayStatusRequest extends RkRequest<GatewayStatusResponse> {
    GatewayStatusRequest(String deviceId, boolean isOpen,
                         w<GatewayStatusResponse> listener, v errorListener) {
        super(deviceId, 1, 16, Frame.toBytes(Frame.toByte(isOpen)),
                GatewayStatusResponse::new, listener, errorListener);
    }
}
