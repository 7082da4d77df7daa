package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action that writes a BatteryParameter under selector 3. Rk410ApiServiceImpl$13 reads
 * the same selector back.
 */
class Rk410ApiServiceImpl$12 implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final BatteryParameter batteryParameter;
    final String key;

    Rk410ApiServiceImpl$12(Rk410ApiServiceImpl service, String address, BatteryParameter batteryParameter, String key) {
        this.service = service;
        this.address = address;
        this.batteryParameter = batteryParameter;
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
            // The write reply is parsed directly from response.data into a ConfigResult.
            return (ConfigResult) RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // The subscriber receives onError and no item, and the parser yields null.
            return null;
        }
    }

    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // entity2bytes can fail on the model's fields. The catch reports this to the subscriber,
        // so the exception does not escape call, and no request is left registered.
        try {
            BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 3, RkFieldConverter.entity2bytes(this.batteryParameter)), result -> deliver(subscriber, (ConfigResult) result), subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> parse(subscriber, response));
            // Registering happens only after the request is fully built, and before it is queued.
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
