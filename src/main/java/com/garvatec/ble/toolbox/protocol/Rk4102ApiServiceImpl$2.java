/*
 * Sends a single key-function command to the device and returns its RemoteControlResult. Unlike
 * the parameter requests, the frame comes from Frame.command(17) and goes to the key-function
 * characteristic instead of the write-parameter one. The reply is converted into a
 * RemoteControlResult and emitted once before completion. As in the other sources, the request is
 * stored in allRequest under key and then queued.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

    class Rk4102ApiServiceImpl$2 implements Observable.OnSubscribe<RemoteControlResult> {
        final String address;
        final String key;
        final Rk4102ApiServiceImpl owner;

        Rk4102ApiServiceImpl$2(Rk4102ApiServiceImpl owner, final String address, final String key) {
            this.owner = owner;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super RemoteControlResult> subscriber) {
            // Same service as the parameter requests, but the characteristic is SPIRIT_KEYFUNC.
            String uri = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
            byte[] data = Frame.command(17);
            Response.Listener<RemoteControlResult> listener = resp -> {
                subscriber.onNext(resp);
                subscriber.onCompleted();
            };
            Response.ErrorListener errorListener = subscriber::onError;
            BleRequest request = new BleRequest<RemoteControlResult>(1, uri, data, listener, errorListener);
            // The owner's auth code creator is attached, so this command uses the same auth code
            // source as the owner's other requests.
            request.setAuthCodeCreator(this.owner.mAuthCodeCreator);
            request.setResponseDataParser(respBytesIn -> {
                try {
                    // Result is mapped from the raw response bytes with no Frame.replyBody step.
                    return RkFieldConverter.bytes2entity(new RemoteControlResult(), respBytesIn.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    // On conversion failure the subscriber gets a ParseError and the parser
                    // returns null.
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                    return null;
                }
            });
            // The map update is locked because the owner's other request sources share allRequest;
            // the request is registered before mRequestQueue.add.
            synchronized (this.owner.allRequest) {
                this.owner.allRequest.put(this.key, request);
            }
            this.owner.mRequestQueue.add(request);
        }
    }
