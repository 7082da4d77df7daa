/*
 * Writes a TurboParameter to parameter block 20 and emits the device's ConfigResult reply. Each
 * subscription runs call, which serializes turboParameter at that moment into a write frame,
 * stores the resulting BleRequest in the service's allRequest under key and adds it to
 * mRequestQueue. deliver emits the parsed result once and completes the stream, and the request's
 * error callback forwards to onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$29 implements Observable.OnSubscribe<ConfigResult> {

    final Rk4102ApiServiceImpl service;

    final String address;

    final TurboParameter turboParameter;
    final String key;

    Rk4102ApiServiceImpl$29(Rk4102ApiServiceImpl service,
                            String address,
                            TurboParameter turboParameter,
                            String key) {
        this.service = service;
        this.address = address;
        this.turboParameter = turboParameter;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // Catching Exception covers serialization failures in entity2bytes as well as build
        // errors; the subscriber gets the original exception, not a ParseError.
        try {
            final String url = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // write request (1) for parameter block 20 with the serialized parameter
            final byte[] data = Frame.parameter(1, 20, RkFieldConverter.entity2bytes(turboParameter));
            final BleRequest request = new BleRequest(1, url, data,
                r -> deliver(subscriber, (ConfigResult) r),
                subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(r -> parse(subscriber, r));
            // The map's own lock guards the put, and registering before add means the entry
            // already exists when the queue takes the request.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(key, request);
            }
            this.service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    static void deliver(Subscriber<? super ConfigResult> subscriber, ConfigResult result) {
        // onNext comes before onCompleted, because the subscriber ignores items after completion.
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    /**
     * Reply bytes are converted as they are, with no Frame.replyBody step. A failure gives a ParseError and
     * returns null.
     */
    static Object parse(Subscriber<? super ConfigResult> subscriber, BleResponse resp) {
        ConfigResult ret = null;
        try {
            // A new ConfigResult is filled for each reply; runtime exceptions from the converter
            // are not caught and leave parse.
            ret = RkFieldConverter.bytes2entity(new ConfigResult(), resp.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return ret;
    }
}
