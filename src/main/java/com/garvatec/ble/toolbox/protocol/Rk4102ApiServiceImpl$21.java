/*
 * Reads the CustParameter block, the read side of item 23, which Rk4102ApiServiceImpl$20 writes.
 * call frames a read with first argument 0 and no payload and sends it to the write-parameter
 * characteristic with the owner's auth code creator. The reply is mapped onto a new CustParameter,
 * emitted once, and followed by completion, while conversion errors arrive as ParseError. The
 * request is registered in the owner's allRequest under key, holding that map's lock, and then
 * queued.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

    class Rk4102ApiServiceImpl$21 implements Observable.OnSubscribe<CustParameter> {
        final String address;
        final String key;
        final Rk4102ApiServiceImpl owner;

        Rk4102ApiServiceImpl$21(Rk4102ApiServiceImpl owner, final String address, final String key) {
            this.owner = owner;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super CustParameter> subscriber) {
            try {
                String uri = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // This is the same item as the write, Frame.parameter(1, 23, bytes), but with
                // first argument 0 and a null payload.
                byte[] data = Frame.parameter(0, 23, null);
                // A successful reply produces onNext and then onCompleted; errors go through the
                // error listener instead.
                Response.Listener<CustParameter> listener = resp -> {
                    subscriber.onNext(resp);
                    subscriber.onCompleted();
                };
                Response.ErrorListener errorListener = subscriber::onError;
                BleRequest request = new BleRequest<CustParameter>(1, uri, data, listener, errorListener);
                request.setAuthCodeCreator(this.owner.mAuthCodeCreator);
                request.setResponseDataParser(respBytesIn -> {
                    try {
                        // Read replies pass through Frame.replyBody before field conversion into a new
                        // CustParameter.
                        return RkFieldConverter.bytes2entity(new CustParameter(), Frame.replyBody(respBytesIn.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                        return null;
                    }
                });
                // Registration happens under the shared map's lock and before the request reaches
                // the queue.
                synchronized (this.owner.allRequest) {
                    this.owner.allRequest.put(this.key, request);
                }
                this.owner.mRequestQueue.add(request);
            } catch (Exception e) {
                // Setup failures are logged and handed to the subscriber, so call itself does not
                // throw them.
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }
