/*
 * Reads parameter block 18 from a device and emits it as a MotorControllerParameter. Each
 * subscription runs call, which builds a read frame, wraps it in a BleRequest whose response
 * parser is parse, stores it in the service's allRequest under key and queues it on mRequestQueue.
 * The success callback passes the result to deliver, which emits it once and completes; errors
 * reach the subscriber's onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$24 implements Observable.OnSubscribe<MotorControllerParameter> {

    final Rk4102ApiServiceImpl service;

    final String address;

    final String key;

    Rk4102ApiServiceImpl$24(Rk4102ApiServiceImpl service,
                            String address,
                            String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super MotorControllerParameter> subscriber) {
        // Parameter reads and writes alike target the sync-data service and the parameter-write
        // characteristic; the first argument of Frame.parameter, 0 here, tells them apart.
        final String url = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // read request (0) for parameter block 18, no payload
        final byte[] data = Frame.parameter(0, 18, null);
        final BleRequest request = new BleRequest(1, url, data,
                r -> deliver(subscriber, (MotorControllerParameter) r),
                subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(r -> parse(subscriber, r));
        // The entry is stored under the map's own lock and before the request is queued, so it is
        // already present when the queue can pick the request up.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(key, request);
        }
        this.service.mRequestQueue.add(request);
    }

    static void deliver(Subscriber<? super MotorControllerParameter> subscriber, MotorControllerParameter parameter) {
        // onNext comes first because the subscriber stops receiving items after onCompleted.
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }

    /**
     * Reply payload goes through Frame.replyBody before conversion, unlike the write replies, which are
     * converted raw. On a conversion failure the subscriber gets a ParseError and null is
     * returned.
     */
    static Object parse(Subscriber<? super MotorControllerParameter> subscriber, BleResponse resp) {
        MotorControllerParameter ret = null;
        try {
            ret = RkFieldConverter.bytes2entity(new MotorControllerParameter(), Frame.replyBody(resp.data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return ret;
    }
}
