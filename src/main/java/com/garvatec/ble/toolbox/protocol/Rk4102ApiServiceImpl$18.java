/*
 * Writes an RK4102ECUParameter to the device and delivers the device's ConfigResult
 * acknowledgement as a single-item stream. The entity is serialized with
 * RkFieldConverter.entity2bytes and framed as item 22 with first argument 1, the same item that
 * the matching read in Rk4102ApiServiceImpl$19 sends with 0. The request carries the owner's auth
 * code creator, is stored in allRequest under key, and is then queued. Any exception from
 * serializing, framing or queueing is caught and passed to subscriber.onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

    class Rk4102ApiServiceImpl$18 implements Observable.OnSubscribe<ConfigResult> {
        final String address;
        /**
         * The entity to send; it is serialized inside call, so changes made to it before
         * subscribing are included.
         */
        final RK4102ECUParameter ecuParameter;
        final String key;
        final Rk4102ApiServiceImpl owner;

        Rk4102ApiServiceImpl$18(Rk4102ApiServiceImpl owner, final String address, final RK4102ECUParameter ecuParameter, final String key) {
            this.owner = owner;
            this.address = address;
            this.ecuParameter = ecuParameter;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            try {
                String uri = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // For comparison, the read of this item is Frame.parameter(0, 22, null); here the
                // serialized fields are the payload.
                byte[] data = Frame.parameter(1, 22, RkFieldConverter.entity2bytes(this.ecuParameter));
                Response.Listener<ConfigResult> listener = resp -> {
                    subscriber.onNext(resp);
                    subscriber.onCompleted();
                };
                Response.ErrorListener errorListener = subscriber::onError;
                BleRequest request = new BleRequest<ConfigResult>(1, uri, data, listener, errorListener);
                request.setAuthCodeCreator(this.owner.mAuthCodeCreator);
                // On a parse failure the subscriber receives a ParseError wrapping the cause, and
                // the parser returns null.
                request.setResponseDataParser(respBytesIn -> {
                    try {
                        // Write acknowledgements are converted from the raw response bytes without
                        // the Frame.replyBody step used on read replies.
                        return RkFieldConverter.bytes2entity(new ConfigResult(), respBytesIn.data);
                    } catch (IllegalAccessException | FieldConvertException | RkFieldException e) {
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
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }
