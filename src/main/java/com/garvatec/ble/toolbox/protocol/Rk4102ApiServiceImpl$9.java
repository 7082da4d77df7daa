/*
 * Asks a device for the firmware version of a given type by writing a parameter frame and decoding
 * the reply into a FirmwareVersion. The caller's type is the frame's only data byte. Each
 * subscription creates one request, records it in allRequest under key and queues it. Only the
 * reply body is parsed, not the raw response.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$9 implements Observable.OnSubscribe<FirmwareVersion> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;
    /**
     * Only the low 8 bits reach the device, because call narrows this value to a byte.
     */
    final int type;

    Rk4102ApiServiceImpl$9(Rk4102ApiServiceImpl service, String address, int type, String key) {
        this.service = service;
        this.address = address;
        this.type = type;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super FirmwareVersion> subscriber) {
        String target = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // The cast truncates: a type of 257 is sent as 1, and 255 becomes the byte 0xFF, which is
        // -1 as a Java byte.
        byte[] command = Frame.parameter(0, 241, new byte[]{(byte) this.type});
        Response.Listener<FirmwareVersion> successListener = version -> {
            subscriber.onNext(version);
            subscriber.onCompleted();
        };
        Response.ErrorListener errorListener = subscriber::onError;
        BleRequest bleRequest = new BleRequest(1, target, command, successListener, errorListener);
        bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
        bleRequest.setResponseDataParser(response -> {
            try {
                // Converts Frame.replyBody of the response rather than the raw response data that
                // the status and fault handlers convert.
                return RkFieldConverter.bytes2entity(new FirmwareVersion(), Frame.replyBody(response.data));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            } catch (RkFieldException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            } catch (FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        });
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, bleRequest);
        }
        this.service.mRequestQueue.add(bleRequest);
    }
}
