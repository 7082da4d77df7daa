/*
 * Each subscription builds a new BleRequest for the SPIRIT_KEYFUNC characteristic, records it in
 * service.allRequest under the key and queues it on the service's request queue. The reply bytes
 * are decoded straight into a RemoteControlResult, with no Frame.replyBody step, and the listener
 * then emits that value and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one RemoteControlResult from the open-box command (2) written to the SPIRIT_KEYFUNC
 * characteristic.
 */
class OpenBoxOnSubscribe implements Observable.OnSubscribe<RemoteControlResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    /**
     * Key under which the request is registered in service.allRequest.
     */
    final String key;

    OpenBoxOnSubscribe(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
        final String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        // Only the command number goes into the frame; no entity bytes are appended.
        final byte[] requestBody = Frame.command(2);
        // A successful reply produces exactly one onNext followed by onCompleted.
        final Response.Listener<RemoteControlResult> listener = response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        };
        final Response.ErrorListener errorListener = subscriber::onError;

        final BleRequest<RemoteControlResult> request = new BleRequest<RemoteControlResult>(1, url, requestBody, listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // On a conversion failure the subscriber receives a ParseError wrapping the cause, and
        // null is returned to the request.
        request.setResponseDataParser(response -> {
            try {
                return RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        // Lock on the shared map so that puts from concurrent subscriptions do not interleave.
        synchronized (service.allRequest) {
            service.allRequest.put(key,request);
        }
        // Added to the queue only after it is registered, so the key already refers to this
        // request when the queue can act on it.
        service.mRequestQueue.add(request);
    }
}
