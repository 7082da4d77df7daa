/*
 * Writes a gear parameter entity to a device and emits the device's ConfigResult reply once per
 * subscription. The entity is encoded by RkFieldConverter.entity2bytes into a write frame, with a
 * first argument of 1 and code 14, the code the gear read also uses. The request is given the
 * service's auth code creator and a parser, stored in allRequest under key and queued. The whole
 * setup sits in a try, so encoding or construction failures reach onError before anything is
 * registered or queued.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class SetGearParameterOnSubscribe implements Observable.OnSubscribe<ConfigResult> {

    /**
     * Owning service providing the auth code creator, the allRequest registry and the request
     * queue.
     */
    final Rk410ApiServiceImpl outer;
    final String key;
    final String address;
    /**
     * Encoded inside call, not in the constructor, so each subscription sends the entity's field
     * values as they are when it subscribes.
     */
    final GearParameter gearParameter;

    SetGearParameterOnSubscribe(Rk410ApiServiceImpl outer, String address,
                                GearParameter gearParameter, String key) {
        this.outer = outer;
        this.address = address;
        this.gearParameter = gearParameter;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // 构造url
            String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM);

            // If entity2bytes throws, control jumps to the catch below, so no request is
            // registered or queued.
            byte[] data = Frame.parameter(
                    1, 14,
                    RkFieldConverter.entity2bytes(gearParameter));

            BleRequest<ConfigResult> request = new BleRequest<>(
                    1,
                    url,
                    data,
                    (ConfigResult response) -> emitSuccess(subscriber, response),
                    subscriber::onError
            );

            request.setAuthCodeCreator(outer.mAuthCodeCreator);
            // The reply is mapped from response.data directly; a failure goes to onError as
            // ParseError and null is returned.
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
                // Registered before queueing, under the map's own lock.
                outer.allRequest.put(key, request);
            }

            // 开始请求
            outer.mRequestQueue.add(request);

        } catch (Exception e) {
            // 捕获异常
            e.printStackTrace();
            // Passes setup failures to the subscriber as the raw exception, not wrapped in
            // ParseError.
            subscriber.onError(e);

        }
    }

    /**
     * Emits the ConfigResult and completes; a subscriber gets at most this one value.
     */
    void emitSuccess(Subscriber<? super ConfigResult> subscriber, ConfigResult response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

}
