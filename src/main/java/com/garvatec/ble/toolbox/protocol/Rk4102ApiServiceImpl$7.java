/*
 * Reads the sync-data characteristic of a device and emits the decoded VehicleStatus once. It
 * follows the same flow as the other subscribe handlers: build a request with no payload, attach
 * the service's auth-code creator and a parser, record it in allRequest under key, then queue it.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$7 implements Observable.OnSubscribe<VehicleStatus> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;

    Rk4102ApiServiceImpl$7(Rk4102ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super VehicleStatus> subscriber) {
        String target = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);
        Response.Listener<VehicleStatus> successListener = status -> {
            subscriber.onNext(status);
            subscriber.onCompleted();
        };
        Response.ErrorListener errorListener = subscriber::onError;
        // No command bytes are supplied; the target and the listeners alone define this request.
        BleRequest bleRequest = new BleRequest(0, target, null, successListener, errorListener);
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        // Converts the raw response bytes into a fresh VehicleStatus. Converter exceptions reach
        // the subscriber as a ParseError.
        bleRequest.setResponseDataParser(response -> {
            try {
                return RkFieldConverter.bytes2entity(new VehicleStatus(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        // This is the same allRequest object the other handlers lock on, so their registrations do
        // not interleave.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }
}
