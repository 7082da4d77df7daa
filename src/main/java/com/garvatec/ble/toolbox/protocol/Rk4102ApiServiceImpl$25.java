/*
 * Writes a SpeedParameter to parameter block 19 on a device and emits the device's ConfigResult
 * reply. Each subscription runs call, which serializes the current speedParameter into a write
 * frame, wraps it in a BleRequest with parse as the response parser, stores it in the service's
 * allRequest under key and queues it. deliver then emits the result once and completes, while any
 * failure goes to onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$25 implements Observable.OnSubscribe<ConfigResult> {

    final Rk4102ApiServiceImpl service;

    final String address;

    /**
     * Serialized when call runs, not at construction, so changes made to the object before
     * subscribing are what gets sent.
     */
    final SpeedParameter speedParameter;
    final String key;

    Rk4102ApiServiceImpl$25(Rk4102ApiServiceImpl service,
                            String address,
                            SpeedParameter speedParameter,
                            String key) {
        this.service = service;
        this.address = address;
        this.speedParameter = speedParameter;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // A failure while building the target or frame, such as in entity2bytes, is caught and
        // sent to onError before anything is registered or queued.
        try {
            final String url = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // write request (1) for parameter block 19 with the serialized parameter
            final byte[] data = Frame.parameter(1, 19, RkFieldConverter.entity2bytes(speedParameter));
            final BleRequest request = new BleRequest(1, url, data,
                r -> deliver(subscriber, (ConfigResult) r),
                subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(r -> parse(subscriber, r));
            // Stored under the map's own lock and before queueing, so the entry exists by the time
            // the queue can act on the request.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(key, request);
            }
            this.service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    static void deliver(Subscriber<? super ConfigResult> subscriber, ConfigResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    /**
     * The write reply is converted as it arrives, with no Frame.replyBody step. A conversion failure is sent
     * as ParseError and null is returned.
     */
    static Object parse(Subscriber<? super ConfigResult> subscriber, BleResponse resp) {
        ConfigResult ret = null;
        try {
            ret = RkFieldConverter.bytes2entity(new ConfigResult(), resp.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return ret;
    }
}
