/*
 * Reads the gear parameter block from a device and emits it once per subscription as a
 * GearParameter. call builds the parameter-characteristic target and a read frame. It then creates
 * a BleRequest with the service's auth code creator and a parser that unwraps the reply body.
 * Finally it registers the request in the service's allRequest under key and queues it. Success
 * completes the stream after one value, and transport or parse failures go to onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class GetGearParameterOnSubscribe implements Observable.OnSubscribe<GearParameter> {

    final Rk410ApiServiceImpl outer;
    final String key;
    final String address;

    GetGearParameterOnSubscribe(Rk410ApiServiceImpl outer, String address, String key) {
        this.outer = outer;
        this.address = address;
        this.key = key;
    }

    /**
     * There is no try block here, unlike the ECU read, so an exception thrown while building the
     * target, frame or request propagates out of call instead of being passed to onError by this
     * class.
     */
    @Override
    public void call(Subscriber<? super GearParameter> subscriber) {
        // 构造url
        String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_WRT_PARAM);

        // Code 14 is the same value SetGearParameterOnSubscribe passes when writing; 0 with a null
        // payload is the form the Get parameter classes use.
        byte[] data = Frame.parameter(
                0, 14, null);

        BleRequest<GearParameter> request = new BleRequest<>(
                1,
                url,
                data,
                (GearParameter response) -> emitSuccess(subscriber, response),
                subscriber::onError
        );

        request.setAuthCodeCreator(outer.mAuthCodeCreator);
        request.setResponseDataParser((BleResponse response) -> {
            try {
                // Frame.replyBody is applied to the reply before the field mapping; a failure goes to onError
                // as ParseError.
                return RkFieldConverter.bytes2entity(new GearParameter(), Frame.replyBody(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return null;
        });

        // 保存请求引用
        synchronized (outer.allRequest) {
            // Registration happens before queueing and under the map's own lock, the same order
            // and lock used by the other request classes.
            outer.allRequest.put(key, request);
        }

        // 开始请求
        outer.mRequestQueue.add(request);
    }

    /**
     * Emits exactly one value and then completes.
     */
    void emitSuccess(Subscriber<? super GearParameter> subscriber, GearParameter response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

}
