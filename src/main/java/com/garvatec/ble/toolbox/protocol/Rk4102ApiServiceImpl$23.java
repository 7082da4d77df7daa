/*
 * Writes a MotorControllerParameter to the device and emits the ConfigResult reply as a single
 * value. The entity is serialized with RkFieldConverter.entity2bytes and framed as item 18 with
 * first argument 1, then sent to the write-parameter characteristic with the owner's auth code
 * creator. The parser converts the raw reply into a ConfigResult and reports ParseError on
 * failure. The request is registered in allRequest under key and then queued, and exceptions
 * during setup go to onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

    class Rk4102ApiServiceImpl$23 implements Observable.OnSubscribe<ConfigResult> {
        final String address;
        final String key;
        /**
         * The entity to write; it is read and serialized only when call runs for a subscription.
         */
        final MotorControllerParameter motorControllerParameter;
        final Rk4102ApiServiceImpl owner;

        Rk4102ApiServiceImpl$23(Rk4102ApiServiceImpl owner, final String address, final MotorControllerParameter motorControllerParameter, final String key) {
            this.owner = owner;
            this.address = address;
            this.motorControllerParameter = motorControllerParameter;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            try {
                String uri = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // With first argument 1 and the serialized fields as payload, this matches the
                // other writes, whose items are 22, 23 and 24.
                byte[] data = Frame.parameter(1, 18, RkFieldConverter.entity2bytes(this.motorControllerParameter));
                Response.Listener<ConfigResult> listener = resp -> {
                    subscriber.onNext(resp);
                    subscriber.onCompleted();
                };
                Response.ErrorListener errorListener = subscriber::onError;
                BleRequest request = new BleRequest<ConfigResult>(1, uri, data, listener, errorListener);
                request.setAuthCodeCreator(this.owner.mAuthCodeCreator);
                // The raw response bytes are converted without Frame.replyBody; on failure the
                // subscriber gets ParseError and null is returned.
                request.setResponseDataParser(respBytesIn -> {
                    try {
                        return RkFieldConverter.bytes2entity(new ConfigResult(), respBytesIn.data);
                    } catch (IllegalAccessException | FieldConvertException | RkFieldException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                        return null;
                    }
                });
                // The shared map is updated under its lock and before mRequestQueue.add, the same
                // order the owner's other request sources use.
                synchronized (this.owner.allRequest) {
                    this.owner.allRequest.put(this.key, request);
                }
                this.owner.mRequestQueue.add(request);
            } catch (Exception e) {
                // Any exception from serializing the entity or setting up the request is logged
                // and forwarded to the subscriber's onError.
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }
