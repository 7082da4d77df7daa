package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action writing an ElectricMachineParameter under selector 2. Rk410ApiServiceImpl$15
 * reads this selector back.
 */
class Rk410ApiServiceImpl$14 implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl this$0;
    final String val$address;
    final ElectricMachineParameter val$electricMachineParameter;
    final String val$key;

    Rk410ApiServiceImpl$14(Rk410ApiServiceImpl this$0, String address, ElectricMachineParameter electricMachineParameter, String key) {
        this.this$0 = this$0;
        this.val$address = address;
        this.val$electricMachineParameter = electricMachineParameter;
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
            // The write reply maps straight from response.data to ConfigResult, with no Frame.replyBody step.
            return (ConfigResult) RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            // Returning null after onError means no item is emitted for this reply.
            return null;
        }
    }

    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // Serializing the parameter may throw. The catch routes any exception to onError, and then
        // the request is neither stored nor queued.
        try {
            BleRequest<ConfigResult> request = new BleRequest(1, TargetBuilder.build(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 2, RkFieldConverter.entity2bytes(this.val$electricMachineParameter)), result -> _lambda$call$0(subscriber, (ConfigResult) result), subscriber::onError);
            request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
            request.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
            // The entry is stored only once the request is complete, and before it is queued.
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
