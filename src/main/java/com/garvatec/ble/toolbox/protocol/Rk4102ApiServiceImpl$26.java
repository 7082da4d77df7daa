/*
 * Reads parameter block 19, the block written from a SpeedParameter, and emits the reply as a
 * SpeedParameter. Each subscription runs call, which queues a fresh BleRequest after storing it in
 * allRequest under key. The request's response parser is parse, and its success callback is
 * deliver, which emits one value and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$26 implements Observable.OnSubscribe<SpeedParameter> {

    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;

    Rk4102ApiServiceImpl$26(Rk4102ApiServiceImpl service,
                            String address,
                            String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super SpeedParameter> subscriber) {
        // Unlike the write path, call has no try block, so an exception from TargetBuilder.build
        // or Frame.parameter propagates out of call instead of going to onError here.
        final String url = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // read request (0) for parameter block 19, no payload
        final byte[] data = Frame.parameter(0, 19, null);
        final BleRequest request = new BleRequest(1, url, data,
            r -> deliver(subscriber, (SpeedParameter) r),
            subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(r -> parse(subscriber, r));
        // Registered under the map's lock before the request is queued.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(key, request);
        }
        this.service.mRequestQueue.add(request);
    }

    static void deliver(Subscriber<? super SpeedParameter> subscriber, SpeedParameter parameter) {
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }

    /**
     * The payload is passed through Frame.replyBody before conversion. On failure the subscriber gets a
     * ParseError and null is returned.
     */
    static Object parse(Subscriber<? super SpeedParameter> subscriber, BleResponse resp) {
        SpeedParameter ret=null;
        try {
            // Only the three listed exceptions are caught; a runtime exception from replyBody or
            // the converter is not handled here and leaves parse.
            ret = RkFieldConverter.bytes2entity(new SpeedParameter(), Frame.replyBody(resp.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return ret;
    }
}
