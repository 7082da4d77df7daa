/*
 * Sends a key-function command to the device at a given address and emits the resulting
 * RemoteControlResult to the subscriber. On each subscription, call builds one BleRequest aimed at
 * the SPIRIT_KEYFUNC characteristic of the sync-data service. It stores the request in the owning
 * service's allRequest under the caller's key, then adds it to that service's mRequestQueue. parse
 * turns the response bytes into a RemoteControlResult, and the success callback hands it to
 * deliver.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$1 implements Observable.OnSubscribe<RemoteControlResult> {
    final String address;
    final String key;
    /**
     * Owning service that supplies the auth code creator, the allRequest registry and the
     * mRequestQueue used by call.
     */
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$1(Rk4102ApiServiceImpl rk4102ApiServiceImpl, String address, String key) {
        this.service = rk4102ApiServiceImpl;
        this.address = address;
        this.key = key;
    }

    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        // The payload comes from Frame.command(0) alone, with no type or body bytes, unlike the parameter
        // reads and writes that pass two ints and a body.
        BleRequest bleRequest = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC), Frame.command(0), r -> deliver(subscriber, (RemoteControlResult) r), subscriber::onError);
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        bleRequest.setResponseDataParser(r -> parse(subscriber, r));
        // The entry is added while holding the allRequest lock, and it is in the registry before
        // the request is added to the queue.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }

    /**
     * Emits one value and then completes. The order matters because an Rx subscriber takes no
     * items after onCompleted.
     */
    static void deliver(Subscriber subscriber, RemoteControlResult remoteControlResult) {
        subscriber.onNext(remoteControlResult);
        subscriber.onCompleted();
    }

    /**
     * Fills a new RemoteControlResult from the whole of response.data.
     */
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            return RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
