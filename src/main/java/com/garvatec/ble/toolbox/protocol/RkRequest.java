package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;

import java.util.concurrent.Callable;

/**
 * The common work of the service's requests: the target on the vehicle's service, the frame, and
 * the answer parsed into a new response (a parameter read's body, else the whole answer).
 */
abstract class RkRequest<T> extends BleRequest<T> {

    /** A read of the characteristic, or a write of the frame, answered by notification. */
    RkRequest(int method, String deviceId, String characteristic, byte[] frame,
              Callable<T> response, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, deviceId, characteristic, frame, response, false, listener, errorListener);
    }

    /** A remote control command. */
    RkRequest(String deviceId, int command, Callable<T> response, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(1, deviceId, CGGattAttributes.SPIRIT_KEYFUNC, Frame.command(command), response, listener,
                errorListener);
    }

    /** A parameter read (0) or write (1) of the item. */
    RkRequest(String deviceId, int readOrWrite, int item, byte[] body, Callable<T> response,
              Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(1, deviceId, CGGattAttributes.SPIRIT_WRT_PARAM, Frame.parameter(readOrWrite, item, body), response,
                readOrWrite == 0, listener, errorListener);
    }

    private RkRequest(int method, String deviceId, String characteristic, byte[] frame,
                      Callable<T> response, boolean body, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, TargetBuilder.build(deviceId, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, characteristic), frame,
                listener, errorListener);
        setResponseDataParser(answer ->
                RkFieldConverter.bytes2entity(response.call(), body ? Frame.replyBody(answer.data) : answer.data));
    }

    /** The entity's bytes; a failure ends the subscription with the error. */
    static byte[] bytes(Object entity) {
        try {
            return RkFieldConverter.entity2bytes(entity);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
