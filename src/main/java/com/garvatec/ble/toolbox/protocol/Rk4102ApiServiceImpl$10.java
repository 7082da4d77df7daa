/*
 * Writes a RemoteController setting to the device at a given address and emits the device's
 * ConfigResult acknowledgement. On each subscription, call serializes the controller with
 * RkFieldConverter.entity2bytes and wraps it in a write frame for parameter item 12. It sends the
 * frame to the SPIRIT_WRT_PARAM characteristic as a BleRequest, registers the request in the
 * service's allRequest under the key, and then queues it. parse converts the acknowledgement, and
 * deliver emits it and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$10 implements Observable.OnSubscribe<ConfigResult> {
    final String address;
    final String key;
    /**
     * Entity to be serialized as the body of the write. It is read only when call runs, not when
     * this object is constructed.
     */
    final RemoteController remoteController;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$10(Rk4102ApiServiceImpl rk4102ApiServiceImpl, String address, RemoteController remoteController, String key) {
        this.service = rk4102ApiServiceImpl;
        this.address = address;
        this.remoteController = remoteController;
        this.key = key;
    }

    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // The first Frame.parameter argument is 1 for this write, while the indexed read of
            // the same item 12 passes 0. If entity2bytes throws, no request is created, registered
            // or queued.
            BleRequest bleRequest = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 12, RkFieldConverter.entity2bytes(this.remoteController)), r -> deliver(subscriber, (ConfigResult) r), subscriber::onError);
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
     * Emits the acknowledgement once and then completes the stream.
     */
    static void deliver(Subscriber subscriber, ConfigResult configResult) {
        subscriber.onNext(configResult);
        subscriber.onCompleted();
    }

    /**
     * The reply is parsed straight from response.data, with no Frame.replyBody unwrap, unlike the read replies.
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
