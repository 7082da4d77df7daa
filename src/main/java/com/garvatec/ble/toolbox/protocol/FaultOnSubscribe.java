/*
 * Reads fault data from the SPIRIT_FAULTDATA characteristic of a device and emits it as one Fault.
 * Each subscription builds a new request with no body, decodes the reply bytes straight into a
 * Fault, records the request in service.allRequest under the key and then queues it.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.Fault;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class FaultOnSubscribe implements Observable.OnSubscribe<Fault> {
    final Rk410ApiServiceImpl service;
    final String address;
    /**
     * Key under which this subscription's request is stored in service.allRequest; a second
     * subscription with the same key puts its own request there.
     */
    final String key;

    FaultOnSubscribe(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super Fault> subscriber) {
        final String url = TargetBuilder.build(address,CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,CGGattAttributes.SPIRIT_FAULTDATA);
        final Response.Listener<Fault> listener = response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        };
        final Response.ErrorListener errorListener = subscriber::onError;

        // Passes 0 and a null body, the same pair the vehicle status read uses, while the requests
        // with a payload in these classes pass 1.
        final BleRequest<Fault> request = new BleRequest<Fault>(0, url, null, listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // The raw reply is decoded without Frame.replyBody; on failure the subscriber gets a
        // ParseError and the request gets null.
        request.setResponseDataParser(response -> {
            try {
                return RkFieldConverter.bytes2entity(new Fault(), response.data);
            } catch (IllegalAccessException | FieldConvertException | RkFieldException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.add(request);
    }
}
