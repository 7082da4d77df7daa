package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action reading ElectricMachineParameter under selector 2, the counterpart of
 * Rk410ApiServiceImpl$14.
 */
class Rk410ApiServiceImpl$15 implements Observable.OnSubscribe<ElectricMachineParameter> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    Rk410ApiServiceImpl$15(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    // Delivers the parsed parameter and completes the stream.
    static void deliver(Subscriber subscriber, ElectricMachineParameter parameter) {
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }

    // Parses the raw response; parse failures are reported to the subscriber.
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            // The reply passes through Frame.replyBody before bytes2entity, matching the other read
            // operations.
            return (ElectricMachineParameter) RkFieldConverter.bytes2entity(new ElectricMachineParameter(), Frame.replyBody(response.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // A ParseError goes to the subscriber, and null goes back as the parsed value.
            return null;
        }
    }

    public void call(final Subscriber<? super ElectricMachineParameter> subscriber) {
        // The read request has a first argument of 0 and a null payload. Exceptions here are not
        // caught inside call.
        BleRequest<ElectricMachineParameter> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 2, null), result -> deliver(subscriber, (ElectricMachineParameter) result), subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(response -> parse(subscriber, response));
        // Register before queueing, under the shared allRequest lock.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        this.service.mRequestQueue.add(request);
    }
}
