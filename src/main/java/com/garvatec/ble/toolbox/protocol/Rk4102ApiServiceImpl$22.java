/*
 * Writes a CallAndMsgParameter to the device and delivers the ConfigResult acknowledgement once.
 * The payload is framed as item 24 and sent to the write-parameter characteristic with the owner's
 * auth code creator. The reply bytes are mapped straight onto a ConfigResult, without
 * Frame.replyBody. The request is stored in the owner's allRequest under key before it is added to
 * mRequestQueue, and any exception during setup is sent to subscriber.onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.CallAndMsgBody;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

    class Rk4102ApiServiceImpl$22 implements Observable.OnSubscribe<ConfigResult> {
        final String address;
        /**
         * Encoded by CallAndMsgBody.of each time call runs, not when the source is created.
         */
        final CallAndMsgParameter callAndMsgParameter;
        final String key;
        final Rk4102ApiServiceImpl owner;

        Rk4102ApiServiceImpl$22(Rk4102ApiServiceImpl owner, final String address, final CallAndMsgParameter callAndMsgParameter, final String key) {
            this.owner = owner;
            this.address = address;
            this.callAndMsgParameter = callAndMsgParameter;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            try {
                String uri = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Unlike the other writes, the payload comes from CallAndMsgBody.of instead of
                // RkFieldConverter.entity2bytes; item 24 with write flag 1.
                byte[] data = Frame.parameter(1, 24, CallAndMsgBody.of(this.callAndMsgParameter));
                // Emits the acknowledgement and then completes, so subscribers get exactly one
                // item on success.
                Response.Listener<ConfigResult> listener = resp -> {
                    subscriber.onNext(resp);
                    subscriber.onCompleted();
                };
                Response.ErrorListener errorListener = subscriber::onError;
                BleRequest request = new BleRequest<ConfigResult>(1, uri, data, listener, errorListener);
                request.setAuthCodeCreator(this.owner.mAuthCodeCreator);
                // A ConfigResult that cannot be converted is reported to the subscriber as
                // ParseError, and the parser returns null.
                request.setResponseDataParser(respBytesIn -> {
                    try {
                        return RkFieldConverter.bytes2entity(new ConfigResult(), respBytesIn.data);
                    } catch (IllegalAccessException | FieldConvertException | RkFieldException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                        return null;
                    }
                });
                // The put is locked because allRequest is shared across the owner's request
                // sources, and it comes before queueing so the request can be looked up by key
                // once it is queued.
                synchronized (this.owner.allRequest) {
                    this.owner.allRequest.put(this.key, request);
                }
                this.owner.mRequestQueue.add(request);
            } catch (Exception e) {
                // Any exception from CallAndMsgBody.of, framing or queueing ends up here and is
                // forwarded to the subscriber.
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }
