package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.Response;

class GetFirmwareVersionRequest extends RkRequest<GetFirmwareVersionResponse> {
    GetFirmwareVersionRequest(String deviceId, int moduleId,
                              Response.Listener<GetFirmwareVersionResponse> listener, Response.ErrorListener errorListener) {
        // Reads item 241 with one body byte naming the module; ids above 255 wrap.
        super(deviceId, 0, 241, new byte[]{(byte) moduleId},
                GetFirmwareVersionResponse::new, listener, errorListener);
    }
}
