package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action that writes the display flag. It uses the same SPIRIT_WRT_PARAM characteristic
 * and the 15 selector that Rk410ApiServiceImpl$11 reads with 0 and no payload.
 */
class Rk410ApiServiceImpl$10 implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final boolean display;
    final String key;

    Rk410ApiServiceImpl$10(Rk410ApiServiceImpl service, String address, boolean display, String key) {
        this.service = service;
        this.address = address;
        this.display = display;
        this.key = key;
    }

    // Delivers the parsed result and completes the stream.
    static void deliver(Subscriber subscriber, ConfigResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    // Parses the raw response; parse failures are reported to the subscriber.
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            // The reply is parsed as raw bytes. Read replies elsewhere are first passed through
            // Frame.replyBody, so keep the two paths separate.
            return (ConfigResult) RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // After onError the parser returns null, so whatever consumes the parser result must
            // tolerate null.
            return null;
        }
    }

    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // Building the payload can throw. The catch turns that into onError, and nothing is then
        // registered or queued.
        try {
            BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 15, Frame.toBytes(Frame.toByte(this.display))), result -> deliver(subscriber, (ConfigResult) result), subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(response -> parse(subscriber, response));
            // Registering precedes queueing, and other code reading allRequest must lock the same
            // object.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            this.service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
