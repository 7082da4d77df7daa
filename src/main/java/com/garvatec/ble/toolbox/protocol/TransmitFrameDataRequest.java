package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.o;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class TransmitFrameDataRequest extends RkRequest<TransmitFrameDataResponse> {
    TransmitFrameDataRequest(String deviceId, byte[] frameData,
                             w<TransmitFrameDataResponse> listener, v errorListener) {
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, o.a(3, frameData),
                TransmitFrameDataResponse::new, listener, errorListener);
    }
}
