/*
 * Reads the current vehicle status from the SPIRIT_SYNCDATA characteristic of a device and emits
 * it as one VehicleStatus. Each subscription builds a request with no body, decodes the raw reply
 * into a VehicleStatus, records the request in service.allRequest under the key and then adds it
 * to the service's request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class VehicleStatusOnSubscribe implements Observable.OnSubscribe<VehicleStatus> {
    final Rk410ApiServiceImpl service;
    final String address;
    /**
     * Key under which the request is stored in service.allRequest.
     */
    final String key;

    VehicleStatusOnSubscribe(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super VehicleStatus> subscriber) {
        final String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);
        // One onNext followed by onCompleted, so a successful read yields exactly one value.
        final Response.Listener<VehicleStatus> listener = response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        };
        final Response.ErrorListener errorListener = subscriber::onError;

        // Passes 0 and a null body, like the fault read; the requests in these classes that send a
        // payload pass 1 instead.
        final BleRequest<VehicleStatus> request = new BleRequest<VehicleStatus>(0, url, null, listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // The reply is decoded straight from response.data; a failure sends a ParseError to the
        // subscriber and returns null to the request.
        request.setResponseDataParser(response -> {
            try {
                return RkFieldConverter.bytes2entity(new VehicleStatus(), response.data);
            } catch (IllegalAccessException | FieldConvertException | RkFieldException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        // The put is made under the map's own lock because every subscription on the service
        // shares this map.
        synchronized (service.allRequest) {
            service.allRequest.put(key,request);
        }
        service.mRequestQueue.add(request);
    }
}
