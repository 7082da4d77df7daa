/*
 * Sends a firmware-upgrade check to one device and emits the single UpgradeResult it replies with.
 * The constructor only stores its inputs, so nothing is sent until something subscribes. Each
 * subscription runs call, which serializes the UpgradeFirmwareCheck, wraps it as command 5, builds
 * a BleRequest aimed at the SPIRIT_UEUPGRADE characteristic, records it in the service's
 * allRequest under the key and then adds it to the service's request queue. The reply reaches the
 * subscriber through the parser and listener set on that request.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.Frame;
import com.garvatec.ble.RetryPolicy;
import com.garvatec.ble.TargetBuilder;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.Response;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class CheckUpgradeFileMD5OnSubscribe implements Observable.OnSubscribe<UpgradeResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final UpgradeFirmwareCheck upgradeFirmwareCheck;
    /**
     * Caller-chosen key under which the request is stored in service.allRequest.
     */
    final String key;

    CheckUpgradeFileMD5OnSubscribe(Rk410ApiServiceImpl service, String address, UpgradeFirmwareCheck upgradeFirmwareCheck, String key) {
        this.service = service;
        this.address = address;
        this.upgradeFirmwareCheck = upgradeFirmwareCheck;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super UpgradeResult> subscriber) {
        // The try also covers serializing the check and building the target, so a failure there
        // reaches the subscriber through onError instead of escaping from subscribe.
        try {
            final String url = TargetBuilder.build(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
            final byte[] requestBody = Frame.command(5, RkFieldConverter.entity2bytes(upgradeFirmwareCheck));
            // Emits exactly one value and then completes, so the observable behaves as a
            // single-result call.
            final Response.Listener<UpgradeResult> listener = response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            };
            final Response.ErrorListener errorListener = subscriber::onError;

            final BleRequest<UpgradeResult> request = new BleRequest<UpgradeResult>(1, url, requestBody, listener, errorListener);
            // This is the only request in these classes that sets its own retry policy; the others
            // keep whatever BleRequest uses by default.
            request.setRetryPolicy(new RetryPolicy(5000,0,1));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // On a decode failure the parser reports a ParseError to the subscriber itself and
            // returns null to the request.
            request.setResponseDataParser(response -> {
                try {
                    return RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                    return null;
                }
            });
            // The map is shared by every subscription on this service, so puts are made while
            // holding its own lock.
            synchronized (service.allRequest) {
                service.allRequest.put(key,request);
            }
            service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
