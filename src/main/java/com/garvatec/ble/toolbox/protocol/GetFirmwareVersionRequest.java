package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

class GetFirmwareVersionRequest extends RkRequest<GetFirmwareVersionResponse> {
    GetFirmwareVersionRequest(String deviceId, int moduleId,
                              w<GetFirmwareVersionResponse> listener, v errorListener) {
        super(deviceId, 0, 241, new byte[]{(byte) moduleId},
                GetFirmwareVersionResponse::new, listener, errorListener);
    }
}
