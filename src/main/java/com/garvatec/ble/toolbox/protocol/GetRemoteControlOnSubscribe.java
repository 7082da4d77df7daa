/*
 * Sends a key-function command to a device and emits the device's RemoteControlResult once per
 * subscription. Unlike the parameter reads, the target uses the SPIRIT_KEYFUNC characteristic. The
 * request is built, given the service's auth code creator and a parser, registered in allRequest
 * under key and queued, in the same order as the other classes. The result ends with onNext and
 * onCompleted, or with onError on failure.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class GetRemoteControlOnSubscribe implements Observable.OnSubscribe<RemoteControlResult> {

    final Rk410ApiServiceImpl outer;
    final String key;
    final String address;

    GetRemoteControlOnSubscribe(Rk410ApiServiceImpl outer, String address, String key) {
        this.outer = outer;
        this.address = address;
        this.key = key;
    }

    /**
     * There is no try block, so an exception while building the target or command frame propagates
     * out of call instead of being routed to onError here.
     */
    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        // 构造url
        String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_KEYFUNC);

        // Built with Frame.command(17), not the Frame.parameter form the parameter classes
        // use.
        byte[] data = Frame.command(17);

        // Success goes through emitSuccess, and request errors go straight to the subscriber's
        // onError.
        BleRequest<RemoteControlResult> request = new BleRequest<>(
                1,
                url,
                data,
                (RemoteControlResult response) -> emitSuccess(subscriber, response),
                subscriber::onError
        );

        request.setAuthCodeCreator(outer.mAuthCodeCreator);
        // The reply is mapped from response.data without a Frame.replyBody pass; a failure goes to onError as
        // ParseError.
        request.setResponseDataParser((BleResponse response) -> {
            try {
                return RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return null;
        });

        // 保存请求引用
        synchronized (outer.allRequest) {
            // Registered before queueing, under the lock of allRequest itself.
            outer.allRequest.put(key, request);
        }

        // 开始请求
        outer.mRequestQueue.add(request);
    }

    void emitSuccess(Subscriber<? super RemoteControlResult> subscriber,
                     RemoteControlResult response) {
        // Delivers the single result and closes the stream.
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

}
