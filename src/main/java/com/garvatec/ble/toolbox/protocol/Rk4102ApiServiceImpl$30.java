/*
 * Reads parameter block 20, the block written from a TurboParameter, and emits the reply as a
 * TurboParameter. call runs once per subscription: it builds a read frame, attaches the service's
 * auth code creator and parse as the response parser, stores the BleRequest in allRequest under
 * key and queues it. deliver emits the single value and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$30 implements Observable.OnSubscribe<TurboParameter> {

    final Rk4102ApiServiceImpl service;

    final String address;

    final String key;

    Rk4102ApiServiceImpl$30(Rk4102ApiServiceImpl service,
                            String address,
                            String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super TurboParameter> subscriber) {
        // Reads have no try block, so failures while building the target or frame escape call
        // instead of going to onError here.
        final String url = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // read request (0) for parameter block 20, no payload
        final byte[] data = Frame.parameter(0, 20, null);
        final BleRequest request = new BleRequest(1, url, data,
            r -> deliver(subscriber, (TurboParameter) r),
            subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(r -> parse(subscriber, r));
        // The put runs under the map's lock and before the request enters the queue, so the entry
        // is present when the queue handles it.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(key, request);
        }
        this.service.mRequestQueue.add(request);
    }

    static void deliver(Subscriber<? super TurboParameter> subscriber, TurboParameter parameter) {
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }

    /**
     * The payload is passed through Frame.replyBody before conversion. On failure a ParseError goes to onError
     * and null is returned.
     */
    static Object parse(Subscriber<? super TurboParameter> subscriber, BleResponse resp) {
        TurboParameter ret = null;
        try {
            // Runtime exceptions from replyBody or the converter are outside the catch and
            // propagate out of parse.
            ret = RkFieldConverter.bytes2entity(new TurboParameter(), Frame.replyBody(resp.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return ret;
    }
}
