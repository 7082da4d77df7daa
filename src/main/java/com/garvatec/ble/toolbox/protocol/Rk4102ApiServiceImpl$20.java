/*
 * Writes a CustParameter to the device and reports the ConfigResult reply as a one-item stream.
 * call serializes the entity with RkFieldConverter.entity2bytes, frames it as item 23 with first
 * argument 1, and sends it to the write-parameter characteristic with the owner's auth code
 * creator attached. The reply is converted from its raw bytes into a ConfigResult. The request is
 * registered in allRequest under key before it is queued, and failures before queueing go to
 * subscriber.onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

    class Rk4102ApiServiceImpl$20 implements Observable.OnSubscribe<ConfigResult> {
        final String address;
        /**
         * Serialized only when call runs, once for each subscription.
         */
        final CustParameter custParameter;
        final String key;
        final Rk4102ApiServiceImpl owner;

        Rk4102ApiServiceImpl$20(Rk4102ApiServiceImpl owner, final String address, final CustParameter custParameter, final String key) {
            this.owner = owner;
            this.address = address;
            this.custParameter = custParameter;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            try {
                String uri = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Item 23 is read back by Rk4102ApiServiceImpl$21 with first argument 0; here the
                // payload is the serialized entity.
                byte[] data = Frame.parameter(1, 23, RkFieldConverter.entity2bytes(this.custParameter));
                Response.Listener<ConfigResult> listener = resp -> {
                    subscriber.onNext(resp);
                    subscriber.onCompleted();
                };
                Response.ErrorListener errorListener = subscriber::onError;
                BleRequest request = new BleRequest<ConfigResult>(1, uri, data, listener, errorListener);
                request.setAuthCodeCreator(this.owner.mAuthCodeCreator);
                request.setResponseDataParser(respBytesIn -> {
                    try {
                        // There is no Frame.replyBody step; the whole response buffer is mapped
                        // onto the ConfigResult.
                        return RkFieldConverter.bytes2entity(new ConfigResult(), respBytesIn.data);
                    } catch (IllegalAccessException | FieldConvertException | RkFieldException e) {
                        // The subscriber is told about the failure as a ParseError, and the parser
                        // hands back null.
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                        return null;
                    }
                });
                synchronized (this.owner.allRequest) {
                    this.owner.allRequest.put(this.key, request);
                }
                this.owner.mRequestQueue.add(request);
            } catch (Exception e) {
                // Covers entity2bytes and the later setup calls, so an entity that cannot be
                // encoded ends the stream with onError.
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }
