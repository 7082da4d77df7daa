/*
 * Reads the ElectricMachineParameter block from the device as a one-shot RxJava source. When
 * subscribed, call builds a target from the stored address and the write-parameter characteristic,
 * frames a read request, and attaches a parser that turns the reply into an
 * ElectricMachineParameter. The request is recorded in the owner's allRequest under key and then
 * handed to the owner's request queue, whose callbacks finish the subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

    /**
     * Holds the address, key and owner captured when the source is created; each subscription
     * builds a new request from them.
     */
    class Rk4102ApiServiceImpl$17 implements Observable.OnSubscribe<ElectricMachineParameter> {
        final String address;
        final String key;
        final Rk4102ApiServiceImpl owner;

        Rk4102ApiServiceImpl$17(Rk4102ApiServiceImpl owner, final String address, final String key) {
            this.owner = owner;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ElectricMachineParameter> subscriber) {
            String uri = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Read request: first argument 0 with no payload, item 2. The reply is passed through
            // Frame.replyBody before field conversion, unlike the write replies.
            byte[] data = Frame.parameter(0, 2, null);
            // Emits one value and then completes, so each request gives the subscriber a
            // single-item stream.
            Response.Listener<ElectricMachineParameter> listener = resp -> {
                subscriber.onNext(resp);
                subscriber.onCompleted();
            };
            Response.ErrorListener errorListener = subscriber::onError;
            BleRequest request = new BleRequest<ElectricMachineParameter>(1, uri, data, listener, errorListener);
            request.setAuthCodeCreator(this.owner.mAuthCodeCreator);
            // If conversion fails, the parser reports a ParseError to the subscriber and returns
            // null rather than throwing.
            request.setResponseDataParser(respBytesIn -> {
                try {
                    return RkFieldConverter.bytes2entity(new ElectricMachineParameter(), Frame.replyBody(respBytesIn.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                    return null;
                }
            });
            // allRequest belongs to the owner and is shared by all of its request sources, so the
            // put runs under its lock; it happens before queueing, so the entry exists by the time
            // the queue can act on the request.
            synchronized (this.owner.allRequest) {
                this.owner.allRequest.put(this.key, request);
            }
            this.owner.mRequestQueue.add(request);
        }
    }
