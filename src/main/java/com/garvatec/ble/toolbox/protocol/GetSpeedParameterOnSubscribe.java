/*
 * Reads the speed parameter block from a device and emits it as one SpeedParameter per
 * subscription. call targets the parameter characteristic with a read frame. It then builds a
 * BleRequest carrying the service's auth code creator and a body-unwrapping parser. It registers
 * the request in the service's allRequest under key and queues it on the service's request queue.
 * Parsed replies complete the stream after one value, and failures end it with onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class GetSpeedParameterOnSubscribe implements Observable.OnSubscribe<SpeedParameter> {

    final Rk410ApiServiceImpl outer;
    final String key;
    final String address;

    GetSpeedParameterOnSubscribe(Rk410ApiServiceImpl outer, String address, String key) {
        this.outer = outer;
        this.address = address;
        this.key = key;
    }

    /**
     * call has no try block, so exceptions from target, frame or request construction propagate
     * out of call.
     */
    @Override
    public void call(Subscriber<? super SpeedParameter> subscriber) {
        // 构造url
        String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_WRT_PARAM);

        // Code 19 matches SetSpeedParameterOnSubscribe's write; 0 with a null payload is the read
        // form shared by the Get parameter classes.
        byte[] data = Frame.parameter(
                0, 19, null);

        BleRequest<SpeedParameter> request = new BleRequest<>(
                1,
                url,
                data,
                (SpeedParameter response) -> emitSuccess(subscriber, response),
                subscriber::onError
        );

        // Auth code creation is delegated to the service-wide creator.
        request.setAuthCodeCreator(outer.mAuthCodeCreator);
        request.setResponseDataParser((BleResponse response) -> {
            try {
                // The reply passes through Frame.replyBody before mapping; a failure goes to onError as
                // ParseError.
                return RkFieldConverter.bytes2entity(new SpeedParameter(), Frame.replyBody(
                        response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return null;
        });

        // 保存请求引用
        synchronized (outer.allRequest) {
            // Put into allRequest before queueing, synchronized on the map itself as the other
            // request classes do.
            outer.allRequest.put(key, request);
        }

        // 开始请求
        outer.mRequestQueue.add(request);
    }

    /**
     * Single value, then completion.
     */
    void emitSuccess(Subscriber<? super SpeedParameter> subscriber, SpeedParameter response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

}
