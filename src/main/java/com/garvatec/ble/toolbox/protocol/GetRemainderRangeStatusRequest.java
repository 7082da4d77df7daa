package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetRemainderRangeStatusRequest extends RkRequest<GetRemainderRangeStatusResponse> {
    GetRemainderRangeStatusRequest(String deviceId,
                                   w<GetRemainderRangeStatusResponse> listener, v errorListener) {
        super(deviceId, 0, 15, null, GetRemainderRangeStatusResponse::new, listener, errorListener);
    }
}
