/*
 * Reads a RemainderRangeStatus from the device at a given address. On each subscription, call
 * frames a read of parameter item 15 with no body and sends it to the SPIRIT_WRT_PARAM
 * characteristic as a BleRequest. It registers the request under the key in the service's
 * allRequest before adding it to mRequestQueue. parse unwraps the reply with Frame.replyBody and
 * converts it into a RemainderRangeStatus, which deliver emits before completing.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$13 implements Observable.OnSubscribe<RemainderRangeStatus> {
    final String address;
    final String key;
    /**
     * Owning service whose auth code creator, request registry and queue this read uses.
     */
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$13(Rk4102ApiServiceImpl rk4102ApiServiceImpl, String address, String key) {
        this.service = rk4102ApiServiceImpl;
        this.address = address;
        this.key = key;
    }

    public void call(Subscriber<? super RemainderRangeStatus> subscriber) {
        // No try block surrounds this construction, so an exception here propagates out of call
        // instead of reaching onError.
        BleRequest bleRequest = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 15, null), r -> deliver(subscriber, (RemainderRangeStatus) r), subscriber::onError);
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        bleRequest.setResponseDataParser(r -> parse(subscriber, r));
        // The entry is registered while the allRequest lock is held, and it is in the registry
        // before the queue sees the request.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }

    /**
     * Emits the status once and then completes the stream.
     */
    static void deliver(Subscriber subscriber, RemainderRangeStatus remainderRangeStatus) {
        subscriber.onNext(remainderRangeStatus);
        subscriber.onCompleted();
    }

    /**
     * Reply is unwrapped with Frame.replyBody before conversion, like the other reads; a failed conversion
     * reaches the subscriber as ParseError and yields null.
     */
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            return RkFieldConverter.bytes2entity(new RemainderRangeStatus(), Frame.replyBody(response.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
