package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.v;
import com.garvatec.ble.w;

class RemoteControllerRequest extends RkRequest<RemoteControllerResponse> {
    RemoteControllerRequest(String deviceId, RemoteController remoteController,
                            w<RemoteControllerResponse> listener, v errorListener) {
        super(deviceId, 1, 12, bytes(remoteController),
                RemoteControllerResponse::new, listener, errorListener);
    }
}
