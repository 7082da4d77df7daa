/*
 * Reads the firmware version of a chosen type from a device and emits it as one FirmwareVersion.
 * Each subscription frames a parameter request with 0xf1 and the type as its only payload byte,
 * sends it to the SPIRIT_WRT_PARAM characteristic and decodes the reply body. The request is
 * stored in service.allRequest under the key and then added to the service's request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class FirmwareVersionOnSubscribe implements Observable.OnSubscribe<FirmwareVersion> {

    final Rk410ApiServiceImpl service;
    final String address;
    /**
     * Sent to the device as the single payload byte of the parameter frame.
     */
    final int type;
    final String key;

    FirmwareVersionOnSubscribe(Rk410ApiServiceImpl service, String address, int type, String key) {
        this.service = service;
        this.address = address;
        this.type = type;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super FirmwareVersion> subscriber) {
        final String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // The cast keeps only the low 8 bits of type, so, for example, 257 is sent as 1 and 255 as
        // 0xff (read back as -1 when treated as a signed byte).
        final byte[] requestBody = Frame.parameter(0, 0xf1, new byte[]{(byte) type});
        // One value and then completion, so subscribers see a single-result stream.
        final Response.Listener<FirmwareVersion> listener = response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        };
        final Response.ErrorListener errorListener = subscriber::onError;

        final BleRequest<FirmwareVersion> request = new BleRequest<FirmwareVersion>(1, url, requestBody, listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        request.setResponseDataParser(response -> {
            try {
                // The raw reply is passed through Frame.replyBody before conversion, unlike the result types
                // that parse response.data directly.
                return RkFieldConverter.bytes2entity(new FirmwareVersion(), Frame.replyBody(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                // The subscriber learns of a decode failure from this call; the null return is
                // what the request itself receives.
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        // Synchronized on the shared map, because several subscriptions may register requests at
        // once.
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.add(request);
    }
}
