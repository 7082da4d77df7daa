package com.garvatec.ble.toolbox;

import android.content.Context;

import com.garvatec.ble.AuthFailureError;
import com.garvatec.ble.TargetUtil;
import com.garvatec.ble.toolbox.protocol.CGGattAttributes;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;
import com.garvatec.convert.RkFieldConverter;

import java.util.UUID;
import java.util.concurrent.Semaphore;

import rx.Observable;

/**
 * The transport to the vehicle's service: authenticates each connection and picks the answer of
 * the request in flight (a read's answer on channel 1, a write's reply by notification on
 * channel 2, on the request's characteristic).
 */
public class RkBle extends BasicBle {

    public RkBle(Context context) {
        super(context);
    }

    /**
     * Writes the auth code and waits for the AuthResult notification; a refusal drops the
     * connection and ends in AuthFailureError.
     */
    @Override
    protected void dealAuth(byte[] authCodeBytes, int serialNum, Semaphore semaphore) {
        // With no code, fail at once and release, so the waiting request isn't left blocked.
        if (authCodeBytes == null) {
            throwable = new AuthFailureError("没有鉴权码");
            semaphore.release();
            return;
        }
        // Auth goes through its own characteristic, not the request's.
        UUID uuid = UUID.fromString(CGGattAttributes.SPIRIT_AUTH);
        connectionObservable.flatMap(connection -> connection.setupNotification(uuid)
                // listening before the write: the answer may come before the write is confirmed
                .flatMap(notifications -> Observable.merge(notifications,
                        connection.writeCharacteristic(uuid, authCodeBytes).ignoreElements())))
                .first()
                .subscribe(value -> {
                    try {
                        // A reply that won't convert also counts as a refusal.
                        AuthResult result = RkFieldConverter.bytes2entity(new AuthResult(), value);
                        if (!result.isSuccess()) {
                            throwable = new AuthFailureError(result.getResultDesc());
                        }
                    } catch (Exception e) {
                        throwable = new AuthFailureError(e.toString());
                    }
                    // Read before the release, because throwable is a shared field that the
                    // released thread reads.
                    boolean refused = throwable != null;
                    // Released first: performRequest holds the transport's lock until then, and
                    // the disconnect reports to methods that need it.
                    semaphore.release();
                    if (refused) {
                        closeConnection();
                    }
                }, error -> {
                    // A failed setup or write also releases, so the waiter never hangs.
                    throwable = error;
                    semaphore.release();
                });
    }

    @Override
    protected boolean effectiveResponse(String uuid, int channel, byte[] value) {
        // Anything on another characteristic or channel, such as a stray notification, is not
        // taken as the answer.
        return uuid.equalsIgnoreCase(TargetUtil.getUuidString(request.getTarget()))
                && channel == (request.getMethod() == 0 ? 1 : 2);
    }

    @Override
    protected String[] notificationUUIDs() {
        // Lists only the written characteristics; reads answer directly, and dealAuth sets up its
        // own notification.
        return new String[]{CGGattAttributes.SPIRIT_KEYFUNC, CGGattAttributes.SPIRIT_WRT_PARAM,
                CGGattAttributes.SPIRIT_UEUPGRADE};
    }
}
