package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action for a read under the 15 selector. Building this request has no try block,
 * unlike the write variants.
 */
class Rk410ApiServiceImpl$11 implements Observable.OnSubscribe<RemainderRangeStatus> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    Rk410ApiServiceImpl$11(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    // Delivers the parsed status and completes the stream.
    static void deliver(Subscriber subscriber, RemainderRangeStatus status) {
        subscriber.onNext(status);
        subscriber.onCompleted();
    }

    // Parses the raw response; parse failures are reported to the subscriber.
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            // Unlike the write replies, the response bytes pass through Frame.replyBody before bytes2entity
            // fills the model.
            return (RemainderRangeStatus) RkFieldConverter.bytes2entity(new RemainderRangeStatus(), Frame.replyBody(response.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // A null return follows onError. No item reaches the subscriber for an unparsable
            // reply.
            return null;
        }
    }

    public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {
        // A first argument of 0 with a null payload is the read form of the request that
        // Rk410ApiServiceImpl$10 sends with 1 and data.
        BleRequest<RemainderRangeStatus> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(0, 15, null), result -> deliver(subscriber, (RemainderRangeStatus) result), subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(response -> parse(subscriber, response));
        // Registering under the key precedes queueing, and the lock must match other users of
        // allRequest.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        this.service.mRequestQueue.add(request);
    }
}
