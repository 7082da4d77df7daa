/*
 * Sends a key-function command to a device and emits the reply as a RemoteControlResult. Each
 * subscription runs call, which targets the key-function characteristic rather than the
 * parameter-write one, builds the frame with Frame.command, stores the BleRequest in the service's
 * allRequest under key and queues it. parse converts the raw reply, and deliver emits it once and
 * completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$3 implements Observable.OnSubscribe<RemoteControlResult> {

    final Rk4102ApiServiceImpl service;

    final String address;

    final String key;

    Rk4102ApiServiceImpl$3(Rk4102ApiServiceImpl service,
                         String address,
                         String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
        // An exception from TargetBuilder.build or Frame.command is not caught in call and
        // propagates to the caller.
        final String url = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        // The payload is built by Frame.command with 1, not the Frame.parameter form used for
        // parameter reads and writes.
        final byte[] data = Frame.command(1);
        final BleRequest request = new BleRequest(1, url, data,
            r -> deliver(subscriber, (RemoteControlResult) r),
            subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(r -> parse(subscriber, r));
        // Registered under the map's lock and before queueing, so the entry exists when the queue
        // handles the request.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(key, request);
        }
        this.service.mRequestQueue.add(request);
    }

    static void deliver(Subscriber<? super RemoteControlResult> subscriber, RemoteControlResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    static Object parse(Subscriber<? super RemoteControlResult> subscriber, BleResponse resp){
        RemoteControlResult ret = null;
        try {
            // The reply is converted without Frame.replyBody, as with write replies; a failure
            // sends a ParseError to onError and returns null.
            ret = RkFieldConverter.bytes2entity( new RemoteControlResult(), resp.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return ret;
    }
}
