package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.o;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GatewayStatusRequest extends RkRequest<GatewayStatusResponse> {
    GatewayStatusRequest(String deviceId, boolean isOpen,
                         w<GatewayStatusResponse> listener, v errorListener) {
        super(deviceId, 1, 16, o.a(o.a(isOpen)),
                GatewayStatusResponse::new, listener, errorListener);
    }
}
