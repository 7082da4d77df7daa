/*
 * Reads the BatteryParameter from the device at a given address. On each subscription, call frames
 * a read of parameter item 3 with a null body and sends it to the SPIRIT_WRT_PARAM characteristic
 * as a BleRequest. It registers the request in the service's allRequest under the key before
 * queuing it. parse strips the reply framing with Frame.replyBody and converts the remainder into
 * a BatteryParameter, which deliver emits before completing.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$15 implements Observable.OnSubscribe<BatteryParameter> {
    final String address;
    final String key;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$15(Rk4102ApiServiceImpl rk4102ApiServiceImpl, String address, String key) {
        this.service = rk4102ApiServiceImpl;
        this.address = address;
        this.key = key;
    }

    public void call(Subscriber<? super BatteryParameter> subscriber) {
        // There is no try block here, so an exception while building or queuing the request
        // propagates out of call.
        BleRequest bleRequest = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 3, null), r -> deliver(subscriber, (BatteryParameter) r), subscriber::onError);
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        bleRequest.setResponseDataParser(r -> parse(subscriber, r));
        // The entry is put into allRequest while holding its lock, and it is present before the
        // request is added to the queue.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }

    /**
     * Emits the decoded battery parameters once and then completes.
     */
    static void deliver(Subscriber subscriber, BatteryParameter batteryParameter) {
        subscriber.onNext(batteryParameter);
        subscriber.onCompleted();
    }

    /**
     * Read replies are unwrapped with Frame.replyBody first; feeding response.data straight in would not match
     * the write-ack handling used elsewhere.
     */
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            return RkFieldConverter.bytes2entity(new BatteryParameter(), Frame.replyBody(response.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
