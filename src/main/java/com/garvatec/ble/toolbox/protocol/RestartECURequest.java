package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class RestartECURequest extends RkRequest<RestartECUResponse> {
    RestartECURequest(String deviceId, w<RestartECUResponse> listener, v errorListener) {
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(6), RestartECUResponse::new, listener, errorListener);
    }
}
