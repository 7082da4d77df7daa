/*
 * Reads the ECU parameter block from a device over BLE and emits it to each Rx subscriber as one
 * ECUParameter. Every subscription builds a read frame for the parameter characteristic. It wraps
 * the frame in a BleRequest that carries the owning service's auth code creator and a reply
 * parser. It then records the request in the service's shared allRequest under key and hands it to
 * the service's request queue. A parsed reply ends the stream with one onNext and onCompleted,
 * while request, parse and setup failures end it in onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class GetEcuParameterOnSubscribe implements Observable.OnSubscribe<ECUParameter> {

    /**
     * Owning service, which supplies the auth code creator, the allRequest registry and the
     * request queue that every subscription uses.
     */
    final Rk410ApiServiceImpl outer;
    final String key;
    final String address;

    GetEcuParameterOnSubscribe(Rk410ApiServiceImpl outer, String address, String key) {
        this.outer = outer;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ECUParameter> subscriber) {
        try {
            // 构造url
            String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM);

            // The read form is a first argument of 0 with no payload, as in the other Get
            // parameter classes; the Set classes pass 1 with encoded entity bytes.
            byte[] data = Frame.parameter(
                    0, 4, null);

            BleRequest<ECUParameter> request = new BleRequest<>(
                    1,
                    url,
                    data,
                    (ECUParameter response) -> emitSuccess(subscriber, response),
                    subscriber::onError
            );

            request.setAuthCodeCreator(outer.mAuthCodeCreator);
            request.setResponseDataParser((BleResponse response) -> {
                try {
                    // The raw bytes pass through Frame.replyBody before mapping onto the fields, unlike the
                    // Set replies, which map response.data directly.
                    return RkFieldConverter.bytes2entity(new ECUParameter(),
                            Frame
                                    .replyBody(
                                            response.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return null;
            });

            // 保存请求引用
            synchronized (outer.allRequest) {
                // The request goes into allRequest before it is queued, so it is already findable
                // when the queue can run it; the map itself is the lock, so other code touching
                // allRequest must synchronize on the same object.
                outer.allRequest.put(key, request);
            }

            // 开始请求
            outer.mRequestQueue.add(request);

        } catch (Exception e) {
            // 捕获异常
            e.printStackTrace();
            // Failures while building the target, the frame or the request reach the subscriber
            // here instead of escaping call, and in that case nothing is queued.
            subscriber.onError(e);

        }
    }

    /**
     * Single-value stream: one onNext, then onCompleted.
     */
    void emitSuccess(Subscriber<? super ECUParameter> subscriber, ECUParameter response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

}
