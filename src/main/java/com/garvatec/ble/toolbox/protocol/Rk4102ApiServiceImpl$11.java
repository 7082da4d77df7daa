/*
 * Reads one RemoteController entry, chosen by index, from the device at a given address. On each
 * subscription, call sends a read frame for parameter item 12 with the index as its one-byte body
 * to the SPIRIT_WRT_PARAM characteristic. It registers the BleRequest in the service's allRequest
 * under the key before queuing it. parse strips the reply framing with Frame.replyBody and
 * converts the rest into a RemoteController, which deliver emits before completing.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$11 implements Observable.OnSubscribe<RemoteController> {
    final String address;
    /**
     * Only the low 8 bits reach the device, so 258 is sent as 2 and -1 as 0xFF.
     */
    final int index;
    final String key;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$11(Rk4102ApiServiceImpl rk4102ApiServiceImpl, String address, int index, String key) {
        this.service = rk4102ApiServiceImpl;
        this.address = address;
        this.index = index;
        this.key = key;
    }

    public void call(Subscriber<? super RemoteController> subscriber) {
        // Unlike the writes, this call has no try block, so any exception thrown while building or
        // queuing the request propagates out of call.
        BleRequest bleRequest = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 12, new byte[]{(byte) this.index}), r -> deliver(subscriber, (RemoteController) r), subscriber::onError);
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        bleRequest.setResponseDataParser(r -> parse(subscriber, r));
        // The allRequest lock is held only for the insertion, and the request enters the queue
        // afterwards.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }

    /**
     * Emits the decoded controller and then completes.
     */
    static void deliver(Subscriber subscriber, RemoteController remoteController) {
        subscriber.onNext(remoteController);
        subscriber.onCompleted();
    }

    /**
     * Read replies pass through Frame.replyBody before conversion, whereas write acknowledgements are
     * converted from response.data directly.
     */
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            return RkFieldConverter.bytes2entity(new RemoteController(), Frame.replyBody(response.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
