package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.Response;

class RemoteControllerRequest extends RkRequest<RemoteControllerResponse> {
    RemoteControllerRequest(String deviceId, RemoteController remoteController,
                            Response.Listener<RemoteControllerResponse> listener, Response.ErrorListener errorListener) {
        // Write form (1) of selector 12, which GetRemoteControllersRequest reads with 0; the
        // payload is bytes(remoteController).
        super(deviceId, 1, 12, bytes(remoteController),
                RemoteControllerResponse::new, listener, errorListener);
    }
}
