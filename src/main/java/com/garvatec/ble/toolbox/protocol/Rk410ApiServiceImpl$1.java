package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action for the remote-control command. Each subscription builds a new request on the
 * SPIRIT_KEYFUNC characteristic, so subscribing twice sends the command twice.
 */
class Rk410ApiServiceImpl$1 implements Observable.OnSubscribe<RemoteControlResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    Rk410ApiServiceImpl$1(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    // Delivers the parsed result and completes the stream.
    static void deliver(Subscriber subscriber, RemoteControlResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    // Parses the raw response; parse failures are reported to the subscriber.
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            return (RemoteControlResult) RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }

    public void call(final Subscriber<? super RemoteControlResult> subscriber) {
        // The first callback delivers a parsed result. The second is handed to BleRequest as the
        // next constructor argument, so keep the argument order.
        BleRequest<RemoteControlResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC), Frame.command(0), result -> deliver(subscriber, (RemoteControlResult) result), subscriber::onError);
        // Set the auth code creator and the parser before the request is queued, so the queue
        // never sees a half-configured request.
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(response -> parse(subscriber, response));
        // Registering under key happens before queueing, so the entry exists before any reply
        // can arrive. Any other code touching allRequest must lock the same object.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        // Enqueueing is the last step. The reply reaches the subscriber only through the callbacks
        // above.
        this.service.mRequestQueue.add(request);
    }
}
