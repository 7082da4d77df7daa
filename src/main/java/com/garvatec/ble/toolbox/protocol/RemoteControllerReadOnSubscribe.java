/*
 * Reads one remote-controller entry, chosen by index, from a device and emits it as a
 * RemoteController. Each subscription sends a parameter-12 frame carrying the index to the
 * SPIRIT_WRT_PARAM characteristic and decodes the reply body into the entity. The request is
 * registered in service.allRequest under the key before it is added to the service's request
 * queue, and the listener emits one value and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class RemoteControllerReadOnSubscribe implements Observable.OnSubscribe<RemoteController> {
    final Rk410ApiServiceImpl service;
    final String address;
    /**
     * Sent as the only payload byte, so only values 0 to 255 reach the device unchanged.
     */
    final int index;
    final String key;

    RemoteControllerReadOnSubscribe(Rk410ApiServiceImpl service, String address, int index, String key) {
        this.service = service;
        this.address = address;
        this.index = index;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super RemoteController> subscriber) {
        final String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // Parameter 12 is the same number that RemoteControllerWriteOnSubscribe passes as 0xc,
        // with 0 instead of 1 as the first argument; the cast keeps the low byte, so index 300 is
        // sent as 44.
        final byte[] requestBody = Frame.parameter(0, 12, new byte[]{(byte) index});
        final Response.Listener<RemoteController> listener = response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        };

        // Transport errors go straight to the subscriber.
        final Response.ErrorListener errorListener = subscriber::onError;

        final BleRequest<RemoteController> request = new BleRequest<RemoteController>(1, url, requestBody, listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        request.setResponseDataParser(response -> {
            try {
                // The reply goes through Frame.replyBody before conversion, as in the firmware version read.
                return RkFieldConverter.bytes2entity(new RemoteController(), Frame.replyBody(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                // A decode failure is reported here as a ParseError, and the request receives
                // null.
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        // The map is shared across subscriptions, so the put is made under its lock.
        synchronized (service.allRequest) {
            service.allRequest.put(key,request);
        }
        service.mRequestQueue.add(request);
    }
}
