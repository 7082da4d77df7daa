package com.garvatec.ble.toolbox;

import android.content.Context;

import com.garvatec.ble.DeviceNonsupportError;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.toolbox.protocol.Rk4102ApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.custom.GarvivexApiService;
import com.polidea.rxandroidble.RxBleConnection;

import rx.Observable;

/**
 * The SDK's entry point: the transport to the vehicle, the request queue in front of it and the
 * service that builds the requests.
 */
public class RkBluetoothClient {

    private final RkBle mTransport;
    private final Rk4102ApiServiceImpl mApiService;

    /**
     * Every create() builds its own transport, queue and dispatcher thread.
     */
    private RkBluetoothClient(Context context) {
        mTransport = new RkBle(context);
        mApiService = new Rk4102ApiServiceImpl(new RequestQueue(mTransport));
    }

    public static RkBluetoothClient create(Context context) {
        return new RkBluetoothClient(context);
    }

    /** How many requests may wait in the queue. */
    public void setQueueSize(int size) {
        // The field is static, so the size applies to every client at once.
        RequestQueue.queueSize = size;
    }

    public void disconnect() {
        // Closes only the connection; requests already queued stay in the queue.
        mTransport.closeConnection();
    }

    public GarvivexApiService getGarvivexApiService() {
        return mApiService;
    }

    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges()
            throws DeviceNonsupportError {
        return mTransport.observeConnectionStateChanges();
    }
}
