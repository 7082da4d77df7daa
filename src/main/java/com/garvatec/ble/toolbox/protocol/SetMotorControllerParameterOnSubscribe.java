/*
 * Writes a motor controller parameter entity to a device and emits the ConfigResult reply once per
 * subscription. The entity is serialized with RkFieldConverter.entity2bytes and framed with a
 * first argument of 1 and code 18, the same code the motor controller read passes with 0. That
 * frame travels to the parameter characteristic in a BleRequest carrying the service's auth code
 * creator. The request is registered in allRequest under key and then queued. Everything in call
 * is inside a try, so a serialization error ends the stream with onError and nothing is sent.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class SetMotorControllerParameterOnSubscribe implements Observable.OnSubscribe<ConfigResult> {

    /**
     * Service holding the shared auth code creator, request map and queue.
     */
    final Rk410ApiServiceImpl outer;
    final String key;
    final String address;
    /**
     * Entity to write; its fields are read when call runs, once per subscription.
     */
    final MotorControllerParameter motorControllerParameter;

    SetMotorControllerParameterOnSubscribe(Rk410ApiServiceImpl outer, String address,
                                           MotorControllerParameter motorControllerParameter, String key) {
        this.outer = outer;
        this.address = address;
        this.motorControllerParameter = motorControllerParameter;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // 构造url
            String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM);

            // Encoding happens inside the try, so its exceptions go to onError through the catch
            // below, before the request exists.
            byte[] data = Frame.parameter(
                    1, 18,
                    RkFieldConverter.entity2bytes(motorControllerParameter));

            // The reply callback goes through emitSuccess, and transport errors go directly to
            // onError.
            BleRequest<ConfigResult> request = new BleRequest<>(
                    1,
                    url,
                    data,
                    (ConfigResult response) -> emitSuccess(subscriber, response),
                    subscriber::onError
            );

            request.setAuthCodeCreator(outer.mAuthCodeCreator);
            // The ConfigResult reply is mapped from response.data as is, with no Frame.replyBody pass like the
            // read replies; a failure goes to onError as ParseError.
            request.setResponseDataParser((BleResponse response) -> {
                try {
                    return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return null;
            });

            // 保存请求引用
            synchronized (outer.allRequest) {
                // Stored before queueing, synchronized on allRequest as in the other request
                // classes.
                outer.allRequest.put(key, request);
            }

            // 开始请求
            outer.mRequestQueue.add(request);

        } catch (Exception e) {
            // 捕获异常
            e.printStackTrace();
            // Setup errors reach the subscriber unwrapped; only reply conversion errors become
            // ParseError.
            subscriber.onError(e);

        }
    }

    /**
     * One ConfigResult, then completion.
     */
    void emitSuccess(Subscriber<? super ConfigResult> subscriber, ConfigResult response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

}
