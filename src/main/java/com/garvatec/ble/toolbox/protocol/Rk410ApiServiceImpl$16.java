package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action writing an ECUParameter under selector 4 on SPIRIT_WRT_PARAM, with a
 * ConfigResult as the reply.
 */
class Rk410ApiServiceImpl$16 implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl this$0;
    final String val$address;
    final ECUParameter val$ecuParameter;
    final String val$key;

    Rk410ApiServiceImpl$16(Rk410ApiServiceImpl this$0, String address, ECUParameter ecuParameter, String key) {
        this.this$0 = this$0;
        this.val$address = address;
        this.val$ecuParameter = ecuParameter;
        this.val$key = key;
    }

    // Delivers the parsed result and completes the stream.
    static void _lambda$call$0(Subscriber subscriber, ConfigResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    // Parses the raw response; parse failures are reported to the subscriber.
    static Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
        try {
            // The write reply is mapped directly from response.data, with no Frame.replyBody step.
            return (ConfigResult) RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // The stream ends in a ParseError, and null is returned, so no item is delivered.
            return null;
        }
    }

    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // entity2bytes may fail on ecuParameter. The catch sends the failure to onError, and no
        // request is then registered or queued.
        try {
            BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 4, RkFieldConverter.entity2bytes(this.val$ecuParameter)), result -> _lambda$call$0(subscriber, (ConfigResult) result), subscriber::onError);
            request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
            request.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
            // The request is registered only after it is fully built, and before it is queued,
            // under the shared lock.
            synchronized (this.this$0.allRequest) {
                this.this$0.allRequest.put(this.val$key, request);
            }
            this.this$0.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
