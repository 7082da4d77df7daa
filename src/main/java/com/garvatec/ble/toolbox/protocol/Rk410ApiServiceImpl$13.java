package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action reading BatteryParameter under selector 3, the counterpart of the write in
 * Rk410ApiServiceImpl$12.
 */
class Rk410ApiServiceImpl$13 implements Observable.OnSubscribe<BatteryParameter> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    Rk410ApiServiceImpl$13(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    // Delivers the parsed parameter and completes the stream.
    static void deliver(Subscriber subscriber, BatteryParameter parameter) {
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }

    // Parses the raw response; parse failures are reported to the subscriber.
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            // The reply passes through Frame.replyBody before mapping, as the other reads do. Writes skip this
            // step.
            return (BatteryParameter) RkFieldConverter.bytes2entity(new BatteryParameter(), Frame.replyBody(response.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // Parse failure ends the stream with a ParseError, and null is returned to the
            // request.
            return null;
        }
    }

    public void call(final Subscriber<? super BatteryParameter> subscriber) {
        // Read form: a first argument of 0 and no payload. There is no try block here.
        BleRequest<BatteryParameter> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 3, null), result -> deliver(subscriber, (BatteryParameter) result), subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(response -> parse(subscriber, response));
        // Register before queueing, under the lock shared with other users of allRequest.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        this.service.mRequestQueue.add(request);
    }
}
