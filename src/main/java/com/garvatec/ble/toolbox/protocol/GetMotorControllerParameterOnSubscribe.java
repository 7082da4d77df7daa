/*
 * Reads the motor controller parameter block from a device and emits it as one
 * MotorControllerParameter per subscription. Each call targets the parameter-write characteristic
 * with a read frame. It attaches the service's auth code creator and a parser that strips the
 * reply to its body before field mapping. It then stores the request in the service's allRequest
 * under key and adds it to the service's request queue. The request's success callback emits the
 * value and completes, and its error callback forwards to onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class GetMotorControllerParameterOnSubscribe implements Observable.OnSubscribe<MotorControllerParameter> {

    /**
     * Shared service state: auth code creator, the allRequest map and the request queue.
     */
    final Rk410ApiServiceImpl outer;
    final String key;
    final String address;

    GetMotorControllerParameterOnSubscribe(Rk410ApiServiceImpl outer, String address, String key) {
        this.outer = outer;
        this.address = address;
        this.key = key;
    }

    /**
     * call has no surrounding try, so exceptions from building the target or frame leave call
     * rather than going to onError from this class.
     */
    @Override
    public void call(Subscriber<? super MotorControllerParameter> subscriber) {
        // 构造url
        String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_WRT_PARAM);

        // Code 18 matches the value SetMotorControllerParameterOnSubscribe writes with; the
        // leading 0 and null payload are the read form.
        byte[] data = Frame.parameter(
                0, 18, null);

        BleRequest<MotorControllerParameter> request = new BleRequest<>(
                1,
                url,
                data,
                (MotorControllerParameter response) -> emitSuccess(subscriber, response),
                subscriber::onError
        );

        // The auth code creator comes from the owning service and is set before the request is
        // queued.
        request.setAuthCodeCreator(outer.mAuthCodeCreator);
        request.setResponseDataParser((BleResponse response) -> {
            try {
                // The reply bytes pass through Frame.replyBody before the field mapping.
                return RkFieldConverter.bytes2entity(new MotorControllerParameter(),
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
            // Stored before being queued, under the map's own monitor.
            outer.allRequest.put(key, request);
        }

        // 开始请求
        outer.mRequestQueue.add(request);
    }

    void emitSuccess(Subscriber<? super MotorControllerParameter> subscriber,
                     MotorControllerParameter response) {
        // One onNext followed by onCompleted, so subscribers see a single-value stream.
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

}
