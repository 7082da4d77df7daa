package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.Response;

class RestartECURequest extends RkRequest<RestartECUResponse> {
    RestartECURequest(String deviceId, Response.Listener<RestartECUResponse> listener, Response.ErrorListener errorListener) {
        // Command 6 with no extra data, on the characteristic RequestUpgradeRequest writes command
        // 1 to.
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(6), RestartECUResponse::new, listener, errorListener);
    }
}
