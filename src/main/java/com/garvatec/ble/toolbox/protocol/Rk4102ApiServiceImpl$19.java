/*
 * Reads the RK4102 ECU parameter block, the counterpart of the write in Rk4102ApiServiceImpl$18.
 * call frames a read for item 22 with first argument 0 and no payload, sends it to the
 * write-parameter characteristic, and maps the reply onto a new RK4102ECUParameter. The listener
 * emits that object once and then completes. The request is registered in the owner's allRequest
 * under key before it is added to mRequestQueue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

    class Rk4102ApiServiceImpl$19 implements Observable.OnSubscribe<RK4102ECUParameter> {
        final String address;
        final String key;
        final Rk4102ApiServiceImpl owner;

        Rk4102ApiServiceImpl$19(Rk4102ApiServiceImpl owner, final String address, final String key) {
            this.owner = owner;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super RK4102ECUParameter> subscriber) {
            // Failures while building the target or the frame, or while queueing, become onError
            // for this subscriber.
            try {
                String uri = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                byte[] data = Frame.parameter(0, 22, null);
                // The subscriber sees onNext followed by onCompleted, or onError through the error
                // listener.
                Response.Listener<RK4102ECUParameter> listener = resp -> {
                    subscriber.onNext(resp);
                    subscriber.onCompleted();
                };
                Response.ErrorListener errorListener = subscriber::onError;
                BleRequest request = new BleRequest<RK4102ECUParameter>(1, uri, data, listener, errorListener);
                request.setAuthCodeCreator(this.owner.mAuthCodeCreator);
                // Response bytes go through Frame.replyBody before being mapped onto a fresh
                // RK4102ECUParameter.
                request.setResponseDataParser(respBytesIn -> {
                    try {
                        return RkFieldConverter.bytes2entity(new RK4102ECUParameter(), Frame.replyBody(respBytesIn.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                        return null;
                    }
                });
                // The lock on allRequest serializes this put with map updates from the owner's
                // other requests.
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
