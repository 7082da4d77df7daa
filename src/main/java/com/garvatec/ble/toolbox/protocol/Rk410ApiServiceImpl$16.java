package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action writing an ECUParameter under selector 4 on SPIRIT_WRT_PARAM, with a
 * ConfigResult as the reply.
 */
class Rk410ApiServiceImpl$16 implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final ECUParameter ecuParameter;
    final String key;

    Rk410ApiServiceImpl$16(Rk410ApiServiceImpl service, String address, ECUParameter ecuParameter, String key) {
        this.service = service;
        this.address = address;
        this.ecuParameter = ecuParameter;
        this.key = key;
    }

    // Delivers the parsed result and completes the stream.
    static void deliver(Subscriber subscriber, ConfigResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    // Parses the raw response; parse failures are reported to the subscriber.
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            // The write reply is mapped directly from response.data, with no Frame.replyBody step.
            return (ConfigResult) RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // The stream ends in a ParseError, and null is returned, so no item is delivered.
            return null;
        }
    }

    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // entity2bytes may fail on ecuParameter. The catch sends the failure to onError, and no
        // request is then registered or queued.
        try {
            BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 4, RkFieldConverter.entity2bytes(this.ecuParameter)), result -> deliver(subscriber, (ConfigResult) result), subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> parse(subscriber, response));
            // The request is registered only after it is fully built, and before it is queued,
            // under the shared lock.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            this.service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
