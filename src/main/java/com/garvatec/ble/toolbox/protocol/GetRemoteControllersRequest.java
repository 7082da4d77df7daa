package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;

import java.util.Arrays;

/**
 * Reads the first {@code length} remote controller slots; the body holds 7 bytes a slot.
 */
class GetRemoteControllersRequest extends RkRequest<GetRemoteControllersResponse> {
    GetRemoteControllersRequest(String deviceId, int length,
                                Response.Listener<GetRemoteControllersResponse> listener, Response.ErrorListener errorListener) {
        // Read form (0) of selector 12; the cast sends only the low 8 bits of length, so 256 goes
        // out as 0.
        super(deviceId, 0, 12, new byte[]{0, (byte) length},
                GetRemoteControllersResponse::new, listener, errorListener);
        setResponseDataParser(answer -> {
            GetRemoteControllersResponse list = new GetRemoteControllersResponse();
            byte[] body = Frame.replyBody(answer.data);
            // Only whole 7-byte slots parse: a 20-byte body gives 2 controllers and drops the last
            // 6 bytes.
            for (int i = 0; i + 7 <= body.length; i += 7) {
                list.add(RkFieldConverter.bytes2entity(new RemoteController(), Arrays.copyOfRange(body, i, i + 7)));
            }
            return list;
        });
    }
}
