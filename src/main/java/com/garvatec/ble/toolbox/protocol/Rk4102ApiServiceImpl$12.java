/*
 * Sets a boolean display option on the device at a given address and emits the ConfigResult
 * acknowledgement. On each subscription, call turns the flag into a one-element body and frames it
 * as a write of parameter item 15. It sends the frame to the SPIRIT_WRT_PARAM characteristic,
 * registers the BleRequest under the key in the service's allRequest, and then queues it. parse
 * converts the reply bytes into a ConfigResult, and deliver emits it and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$12 implements Observable.OnSubscribe<ConfigResult> {
    final String address;
    /**
     * Captured at construction and encoded each time call runs, so every subscription sends the
     * same value.
     */
    final boolean display;
    final String key;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$12(Rk4102ApiServiceImpl rk4102ApiServiceImpl, String address, boolean display, String key) {
        this.service = rk4102ApiServiceImpl;
        this.address = address;
        this.display = display;
        this.key = key;
    }

    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // The boolean goes through Frame.toByte and Frame.toBytes before becoming the body; the read of item 15
            // sends a null body with first argument 0.
            BleRequest bleRequest = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 15, Frame.toBytes(Frame.toByte(this.display))), r -> deliver(subscriber, (ConfigResult) r), subscriber::onError);
            bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
            bleRequest.setResponseDataParser(r -> parse(subscriber, r));
            // The request is recorded under the key before it is queued. Both steps sit inside the
            // try, so a failure in either reaches onError.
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
     * Sends the single acknowledgement, then onCompleted.
     */
    static void deliver(Subscriber subscriber, ConfigResult configResult) {
        subscriber.onNext(configResult);
        subscriber.onCompleted();
    }

    /**
     * Acknowledgement parsed directly from response.data; on conversion failure the error is wrapped
     * in ParseError.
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
