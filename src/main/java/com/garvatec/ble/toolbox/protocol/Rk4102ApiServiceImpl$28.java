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

/**
 * Deferred BLE read of parameter block 14, the block $27 writes.
 */
class Rk4102ApiServiceImpl$28 implements Observable.OnSubscribe<GearParameter> {

   final Rk4102ApiServiceImpl this$0;
   final String address;
   final String key;

   Rk4102ApiServiceImpl$28(Rk4102ApiServiceImpl this$0,
	       String address,
	       String key) {
      this.this$0 = this$0;
      this.address = address;
      this.key = key;
   }

   @Override
   public void call(final Subscriber<? super GearParameter> subscriber) {
      final String url = TargetBuilder.build(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
      // read request (0) for parameter block 14, no payload
      final byte[] data = Frame.parameter(0, 14, null);
      final BleRequest request = new BleRequest(1, url, data,
	  r -> _lambda$call$0(subscriber, (GearParameter) r),
	  subscriber::onError);
      request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
      request.setResponseDataParser(r -> _lambda$call$1(subscriber, r));
      // Put under the map's lock; the same key replaces the older request.
      synchronized (this.this$0.allRequest) {
         this.this$0.allRequest.put(key, request);
      }
      this.this$0.mRequestQueue.add(request);
   }

   /**
    * Single emission, then completion.
    */
   static void _lambda$call$0(Subscriber<? super GearParameter> subscriber, GearParameter parameter) {
      subscriber.onNext(parameter);
      subscriber.onCompleted();
   }

   /**
    * The payload is passed through Frame.replyBody before conversion. On failure onError receives a ParseError
    * and null is returned.
    */
   static Object _lambda$call$1(Subscriber<? super GearParameter> subscriber, BleResponse resp) {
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
