package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.Response;

class TransmitFrameDataRequest extends RkRequest<TransmitFrameDataResponse> {
    TransmitFrameDataRequest(String deviceId, byte[] frameData,
                             Response.Listener<TransmitFrameDataResponse> listener, Response.ErrorListener errorListener) {
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(3, frameData),
                TransmitFrameDataResponse::new, listener, errorListener);
    }
}
