/*
 * Writes an ElectricMachineParameter to the device at a given address and emits the ConfigResult
 * acknowledgement. On each subscription, call encodes the entity with
 * RkFieldConverter.entity2bytes as the body of a write frame for parameter item 2 and targets the
 * SPIRIT_WRT_PARAM characteristic. It registers the BleRequest under the key in the service's
 * allRequest and then adds it to mRequestQueue. parse converts the reply bytes into a
 * ConfigResult, and deliver passes it on and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$16 implements Observable.OnSubscribe<ConfigResult> {
    final String address;
    /**
     * Entity encoded as the write body. Its values are taken when call runs, not at construction.
     */
    final ElectricMachineParameter electricMachineParameter;
    final String key;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$16(Rk4102ApiServiceImpl rk4102ApiServiceImpl, String address, ElectricMachineParameter electricMachineParameter, String key) {
        this.service = rk4102ApiServiceImpl;
        this.address = address;
        this.electricMachineParameter = electricMachineParameter;
        this.key = key;
    }

    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // The first Frame.parameter argument is 1, as in the other writes here, and the item
            // number is 2. An encoding failure throws before the request is built, so nothing is
            // registered or queued.
            BleRequest bleRequest = new BleRequest(1, TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), Frame.parameter(1, 2, RkFieldConverter.entity2bytes(this.electricMachineParameter)), r -> deliver(subscriber, (ConfigResult) r), subscriber::onError);
            bleRequest.setAuthCodeCreator(this.service.mAuthCodeCreator);
            bleRequest.setResponseDataParser(r -> parse(subscriber, r));
            // Registration happens under the allRequest lock and before queuing, so the entry
            // exists once the queue holds the request.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, bleRequest);
            }
            this.service.mRequestQueue.add(bleRequest);
        } catch (Exception e) {
            // Any exception from these steps is printed and sent to onError, so the subscriber
            // always receives an outcome instead of call throwing.
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Emits one acknowledgement and then completes.
     */
    static void deliver(Subscriber subscriber, ConfigResult configResult) {
        subscriber.onNext(configResult);
        subscriber.onCompleted();
    }

    /**
     * Acknowledgement converted from response.data directly; on failure ParseError is signalled and
     * null returned.
     */
    static Object parse(Subscriber subscriber, BleResponse response) {
        try {
            return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
