/*
 * Writes a RemoteController entry to a device and emits the ConfigResult the device returns. Each
 * subscription serializes the entity into a parameter frame with 0xc, sends it to the
 * SPIRIT_WRT_PARAM characteristic and decodes the raw reply into a ConfigResult. The request is
 * recorded in service.allRequest under the key and then queued, and failures while building it
 * reach the subscriber through onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class RemoteControllerWriteOnSubscribe implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    /**
     * Serialized fresh on every subscription, so changes made to it before subscribing are what
     * get written.
     */
    final RemoteController remoteController;
    final String key;

    RemoteControllerWriteOnSubscribe(Rk410ApiServiceImpl service, String address, RemoteController remoteController, String key) {
        this.service = service;
        this.address = address;
        this.remoteController = remoteController;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // The try also catches failures from serializing remoteController, which then reach the
        // subscriber as onError instead of escaping from subscribe.
        try {
            final String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // 0xc equals 12, the parameter number the read counterpart uses; this call passes 1 as
            // the first argument where the read passes 0.
            final byte[] requestBody = Frame.parameter(1, 0xc, RkFieldConverter.entity2bytes(remoteController));
            final Response.Listener<ConfigResult> listener = response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            };
            final Response.ErrorListener errorListener = subscriber::onError;

            final BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(1, url, requestBody, listener, errorListener);
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // The result type is ConfigResult, not RemoteController, and it is decoded from
            // response.data directly, without the Frame.replyBody step the read uses.
            request.setResponseDataParser(response -> {
                try {
                    return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    // The subscriber receives a ParseError wrapping the cause, and the request
                    // receives null.
                    subscriber.onError(new ParseError(e));
                    return null;
                }
            });
            // Registered under the shared map's lock, and before queuing, so the key refers to
            // this request once the queue can act on it.
            synchronized (service.allRequest) {
                service.allRequest.put(key,request);
            }
            service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
