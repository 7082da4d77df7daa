/*
 * Reads parameter block 14, the block written from a GearParameter, and emits the reply as a
 * GearParameter. On subscription, call queues a fresh BleRequest, first storing it in the
 * service's allRequest under key. The request parses replies with parse and hands successes to
 * deliver, which emits one value and completes.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4102ApiServiceImpl$28 implements Observable.OnSubscribe<GearParameter> {

   final Rk4102ApiServiceImpl service;
   final String address;
   final String key;

   Rk4102ApiServiceImpl$28(Rk4102ApiServiceImpl service,
	       String address,
	       String key) {
      this.service = service;
      this.address = address;
      this.key = key;
   }

   @Override
   public void call(final Subscriber<? super GearParameter> subscriber) {
      // There is no try block here, so an exception from building the target or frame leaves call
      // rather than reaching onError directly.
      final String url = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
      // read request (0) for parameter block 14, no payload
      final byte[] data = Frame.parameter(0, 14, null);
      // The cast in the success callback must match the GearParameter that parse builds.
      final BleRequest request = new BleRequest(1, url, data,
	  r -> deliver(subscriber, (GearParameter) r),
	  subscriber::onError);
      request.setAuthCodeCreator(this.service.mAuthCodeCreator);
      request.setResponseDataParser(r -> parse(subscriber, r));
      // The put runs under the shared map's lock and before queueing, so the entry exists when the
      // queue processes the request.
      synchronized (this.service.allRequest) {
         this.service.allRequest.put(key, request);
      }
      this.service.mRequestQueue.add(request);
   }

   static void deliver(Subscriber<? super GearParameter> subscriber, GearParameter parameter) {
      subscriber.onNext(parameter);
      subscriber.onCompleted();
   }

   /**
    * The payload is passed through Frame.replyBody before conversion. On failure onError receives a ParseError
    * and null is returned.
    */
   static Object parse(Subscriber<? super GearParameter> subscriber, BleResponse resp) {
      GearParameter ret = null;

      try {
	 ret = RkFieldConverter.bytes2entity(new GearParameter(), Frame.replyBody(resp.data));
      } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
	 e.printStackTrace();
	 subscriber.onError(new ParseError(e));
      }
      return ret;
   }
}
