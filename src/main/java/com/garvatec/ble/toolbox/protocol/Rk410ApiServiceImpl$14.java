package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action writing an ElectricMachineParameter under selector 2. Rk410ApiServiceImpl$15
 * reads this selector back.
 */
class Rk410ApiServiceImpl$14 implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final ElectricMachineParameter electricMachineParameter;
    final String key;

    Rk410ApiServiceImpl$14(Rk410ApiServiceImpl service, String address, ElectricMachineParameter electricMachineParameter, String key) {
        this.service = service;
        this.address = address;
        this.electricMachineParameter = electricMachineParameter;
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
            // The write reply maps straight from response.data to ConfigResult, with no Frame.replyBody step.
            return (ConfigResult) RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // Returning null after onError means no item is emitted for this reply.
            return null;
        }
    }

    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // Serializing the parameter may throw. The catch routes any exception to onError, and then
        // the request is neither stored nor queued.
        try {
            BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 2, RkFieldConverter.entity2bytes(this.electricMachineParameter)), result -> deliver(subscriber, (ConfigResult) result), subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> parse(subscriber, response));
            // The entry is stored only once the request is complete, and before it is queued.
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
