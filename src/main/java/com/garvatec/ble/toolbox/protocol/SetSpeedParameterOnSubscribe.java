/*
 * Writes a speed parameter entity to a device and emits its ConfigResult reply once per
 * subscription. call serializes the entity with RkFieldConverter.entity2bytes into a frame with a
 * first argument of 1 and code 19, the code the speed read uses with 0. It sends the frame to the
 * parameter characteristic with the service's auth code creator and a reply parser. The request is
 * recorded in allRequest under key before being queued. A try around the whole setup turns
 * encoding or build failures into onError, with nothing registered or sent.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class SetSpeedParameterOnSubscribe implements Observable.OnSubscribe<ConfigResult> {

    /**
     * Owning service that supplies the auth code creator, the allRequest map and the request
     * queue.
     */
    final Rk410ApiServiceImpl outer;
    final String key;
    final String address;
    /**
     * Entity to send, encoded afresh on every subscription from its current field values.
     */
    final SpeedParameter speedParameter;

    SetSpeedParameterOnSubscribe(Rk410ApiServiceImpl outer, String address,
                                 SpeedParameter speedParameter, String key) {
        this.outer = outer;
        this.address = address;
        this.speedParameter = speedParameter;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // 构造url
            String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM);

            // A throw from entity2bytes skips the registration and queueing below and lands in the
            // final catch.
            byte[] data = Frame.parameter(
                    1, 19,
                    RkFieldConverter.entity2bytes(speedParameter));

            BleRequest<ConfigResult> request = new BleRequest<>(
                    1,
                    url,
                    data,
                    (ConfigResult response) -> emitSuccess(subscriber, response),
                    subscriber::onError
            );

            request.setAuthCodeCreator(outer.mAuthCodeCreator);
            // The ConfigResult reply is mapped from response.data directly; a conversion failure goes
            // to onError as ParseError, with null returned.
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
                // Added to allRequest before the queue can run the request, under the map's own
                // lock.
                outer.allRequest.put(key, request);
            }

            // 开始请求
            outer.mRequestQueue.add(request);

        } catch (Exception e) {
            // 捕获异常
            e.printStackTrace();
            // The exception goes to the subscriber as is, while reply conversion failures are
            // wrapped in ParseError.
            subscriber.onError(e);

        }
    }

    /**
     * Emits the single ConfigResult and then onCompleted.
     */
    void emitSuccess(Subscriber<? super ConfigResult> subscriber, ConfigResult response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

}
