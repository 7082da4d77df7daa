package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class TransmitFrameDataRequest extends RkRequest<TransmitFrameDataResponse> {
    TransmitFrameDataRequest(String deviceId, byte[] frameData,
                             w<TransmitFrameDataResponse> listener, v errorListener) {
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(3, frameData),
                TransmitFrameDataResponse::new, listener, errorListener);
    }
}
