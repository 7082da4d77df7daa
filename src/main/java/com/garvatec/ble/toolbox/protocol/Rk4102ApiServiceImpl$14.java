/*
 * Writes a BatteryParameter to the device at a given address and emits the ConfigResult
 * acknowledgement. On each subscription, call serializes the parameter with
 * RkFieldConverter.entity2bytes into the body of a write frame for parameter item 3 and targets
 * the SPIRIT_WRT_PARAM characteristic. It registers the BleRequest in the service's allRequest
 * under the key and then queues it. parse converts the acknowledgement bytes, and deliver emits
 * the result and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$14 implements Observable.OnSubscribe<ConfigResult> {
    final String address;
    /**
     * Entity serialized into the write body. Its fields are read only when call runs.
     */
    final BatteryParameter batteryParameter;
    final String key;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$14(Rk4102ApiServiceImpl rk4102ApiServiceImpl, String address, BatteryParameter batteryParameter, String key) {
        this.service = rk4102ApiServiceImpl;
        this.address = address;
        this.batteryParameter = batteryParameter;
        this.key = key;
    }

    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // This write pairs with the read of the same item 3, which passes 0 and a null body in
            // place of 1 and the encoded entity. If encoding fails, the exception occurs before
            // any request exists.
            BleRequest bleRequest = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 3, RkFieldConverter.entity2bytes(this.batteryParameter)), r -> deliver(subscriber, (ConfigResult) r), subscriber::onError);
            bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
            bleRequest.setResponseDataParser(r -> parse(subscriber, r));
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, bleRequest);
            }
            this.service.mRequestQueue.add(bleRequest);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Emits the acknowledgement, then completes.
     */
    static void deliver(Subscriber subscriber, ConfigResult configResult) {
        subscriber.onNext(configResult);
        subscriber.onCompleted();
    }

    /**
     * Acknowledgement converted from response.data without Frame.replyBody; conversion errors become ParseError.
     */
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
