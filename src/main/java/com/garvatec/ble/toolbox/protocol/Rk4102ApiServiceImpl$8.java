/*
 * Fetches fault data from a device, emits it as an RK4102Fault, then completes. Unlike the status
 * and key-function handlers, it sets its own RetryPolicy. The request is then recorded under key
 * in allRequest and queued on the service's request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.RetryPolicy;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RK4102Fault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$8 implements Observable.OnSubscribe<RK4102Fault> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;

    Rk4102ApiServiceImpl$8(Rk4102ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super RK4102Fault> subscriber) {
        String target = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_FAULTDATA);
        // Emits exactly one value and then completes, so the Observable acts like a single-result
        // call.
        Response.Listener<RK4102Fault> successListener = fault -> {
            subscriber.onNext(fault);
            subscriber.onCompleted();
        };
        Response.ErrorListener errorListener = subscriber::onError;
        BleRequest bleRequest = new BleRequest(0, target, null, successListener, errorListener);
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        // Set before the request is queued, so the policy is already in place when the queue picks
        // the request up.
        bleRequest.setRetryPolicy(new RetryPolicy(30000, 0, 1.0f));
        bleRequest.setResponseDataParser(response -> {
            try {
                return RkFieldConverter.bytes2entity(new RK4102Fault(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        // The lock is held only for the put; queueing happens outside it.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }
}
