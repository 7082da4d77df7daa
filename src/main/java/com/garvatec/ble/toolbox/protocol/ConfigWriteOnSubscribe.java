/*
 * Sends command 1, with no payload, to the SPIRIT_WRT_PARAM characteristic of a device and emits
 * the ConfigResult decoded from the reply. Each subscription builds a fresh BleRequest, stores it
 * in service.allRequest under the key and then queues it on the service's request queue. The
 * listener emits one value and completes, while send and decode failures go to onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class ConfigWriteOnSubscribe implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    ConfigWriteOnSubscribe(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        try {
            final String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Only the command number goes into the frame; no entity bytes are appended, unlike
            // the upgrade check, which passes a serialized payload.
            byte[] requestBody = Frame.command(1);
            final Response.Listener<ConfigResult> listener = response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            };
            final Response.ErrorListener errorListener = subscriber::onError;

            // Passes 1 together with a body, the same pair the other requests that carry a payload
            // use.
            final BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(1, url, requestBody, listener, errorListener);
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // A conversion failure is reported to the subscriber as a ParseError here, and null is
            // handed back to the request.
            request.setResponseDataParser(response -> {
                try {
                    return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                    return null;
                }
            });
            // Locking on the map itself keeps puts from subscriptions on different threads apart;
            // any other code touching allRequest has to lock the same object to be covered.
            synchronized (service.allRequest) {
                service.allRequest.put(key,request);
            }
            // The request is queued only after it is recorded, so the key already maps to it by
            // the time the queue handles it.
            service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
