/*
 * Sends one framed command to a device's key-function characteristic and emits the decoded
 * RemoteControlResult once. Each subscription builds a new BleRequest, records it in the service's
 * shared allRequest table under key, then hands it to the service's request queue. The request's
 * success or error is passed on to the subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$6 implements Observable.OnSubscribe<RemoteControlResult> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;

    Rk4102ApiServiceImpl$6(Rk4102ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        String target = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        byte[] command = Frame.command(5);
        Response.Listener<RemoteControlResult> successListener = result -> {
            subscriber.onNext(result);
            subscriber.onCompleted();
        };
        Response.ErrorListener errorListener = subscriber::onError;
        BleRequest bleRequest = new BleRequest(1, target, command, successListener, errorListener);
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        // If conversion fails, the subscriber gets a ParseError and the parser returns null.
        bleRequest.setResponseDataParser(response -> {
            try {
                return RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        // The lock guards the shared table. The request is recorded before it is queued, so it can
        // already be found by key when the queue runs it.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }
}
