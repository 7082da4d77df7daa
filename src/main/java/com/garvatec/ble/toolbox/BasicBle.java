package com.garvatec.ble.toolbox;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;
import com.garvatec.ble.AuthCode;
import com.garvatec.ble.BaseBleRequest;
import com.garvatec.ble.BleError;
import com.garvatec.ble.BleLog;
import com.garvatec.ble.BleTransport;
import com.garvatec.ble.DeviceNonsupportError;
import com.garvatec.ble.HexUtil;
import com.garvatec.ble.IllegalAuthCodeError;
import com.garvatec.ble.RetryPolicy;
import com.garvatec.ble.TargetUtil;
import com.garvatec.ble.TimeoutError;
import com.garvatec.ble.BleResponse;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * 操作蓝牙的助手类
 */
public abstract class BasicBle implements BleTransport {

    /**
     * The retry policy decides whether another attempt is allowed. If it throws, the error is
     * recorded on the request and passed on to the caller. Otherwise the retry is recorded, and
     * the caller loops again.
     */
    private static void attemptRetryOnException(String logPrefix, BaseBleRequest request,
                                                BleError exception) throws BleError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        int oldTimeout = request.getTimeoutMs();

        try {
            retryPolicy.retry(exception);
        } catch (BleError e) {
            request.addMarker(
                    String.format("%s-timeout-giveup [timeout=%s]", logPrefix, oldTimeout));
            throw e;
        }
        request.addMarker(String.format("%s-retry [timeout=%s]", logPrefix, oldTimeout));
    }

    protected Context context;
    protected BaseBleRequest request;
    protected byte[] responseContents;
    protected Throwable throwable;

    protected Observable<RxBleConnection> connectionObservable;
    private RxBleClient rxBleClient;
    private RxBleDevice bleDevice;
    /**
     * Starts as DISCONNECTED so that subscribers receive a state before any connection is made.
     */
    private final BehaviorSubject<RxBleConnection.RxBleConnectionState> connectionStateSubject = BehaviorSubject.create(RxBleConnection.RxBleConnectionState.DISCONNECTED);

    private Subscription connectionStateSubscription;

    private PublishSubject<String> disconnectTriggerSubject = PublishSubject.create();

    public BasicBle(Context context) {
        this.context = context;

        // The BLE client exists only on API 18 or higher. On older devices it stays null, and
        // performRequest then ends in DeviceNonsupportError.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rxBleClient = RxBleClient.create(context);
        }

    }

    /**
     * 清除对已有蓝牙连接的引用
     */
    final void clearSubscription() {
        connectionObservable = null;
    }

    /**
     * 扫描到目标设备后建立连接, 处理鉴权并开启通知
     */
    private void connectAndEnableNotification(byte[] authCodeBytes, int serialNum, Semaphore finishSemaphore) throws InterruptedException {
        // Released either when the scan finds the current device or when the scan fails. The wait
        // below is limited to 5 seconds.
        final Semaphore connectSemaphore = new Semaphore(0);
        int timeout = 5 * 1000;

        Subscription scanSubscription = rxBleClient.scanBleDevices()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxBleScanResult>() {
                    @Override
                    public void call(RxBleScanResult rxBleScanResult) {
                        // Compares by reference, so it relies on the client returning the same
                        // device instance for one MAC address.
                        if (bleDevice == rxBleScanResult.getBleDevice()) {
                            connectSemaphore.release();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        BasicBle.this.throwable = throwable;
                        connectSemaphore.release();
                    }
                });

        // If nothing is found in time, the scan is stopped and the caller is released with the
        // error stored in throwable.
        if (!connectSemaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
            this.throwable = new BleError("没有找到车", new TimeoutException());
            scanSubscription.unsubscribe();
            finishSemaphore.release();
            return;
        }

        scanSubscription.unsubscribe();

        // A scan error stored by the error callback above ends the connect attempt here.
        if (throwable != null) {
            finishSemaphore.release();
            return;
        }

        // The previous device's states no longer feed the subject once another connect starts.
        if (connectionStateSubscription != null) connectionStateSubscription.unsubscribe();
        connectionStateSubscription = bleDevice.observeConnectionStateChanges().subscribe(connectionStateSubject::onNext);
        // The connection ends when triggerDisconnect fires. Unsubscribing clears the reference,
        // and the sharing adapter lets auth, notifications and requests all use one connection.
        connectionObservable = bleDevice
                .establishConnection(context, false)
                .takeUntil(disconnectTriggerSubject)
                .doOnUnsubscribe(this::clearSubscription)
                .compose(new ConnectionSharingAdapter());

        // dealAuth receives the finish semaphore and is expected to release it when auth is done.
        dealAuth(authCodeBytes, serialNum, finishSemaphore);

        String[] notificationUUIDs = notificationUUIDs();

        if (notificationUUIDs != null) {
            for (String notificationUUID : notificationUUIDs) {
                setupNotification(notificationUUID);
            }
        }

        // With no auth code and no notifications, nothing else would release the caller. This
        // subscription releases it once a connection is made or fails.
        if (authCodeBytes == null && (notificationUUIDs == null || notificationUUIDs.length == 0)) {
            connectionObservable.subscribe(connection -> {
                finishSemaphore.release();
            }, throwable -> {
                this.throwable = new BleError(throwable);
                finishSemaphore.release();
            });
        }

    }

    /**
     * 得到是否已经连接状态, true 已连接
     */
    private boolean isConnected() {
        return bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    /**
     * 写和监听数据的时候,如果有异常时抛出异常的处理方法
     */
    final synchronized void postError(Throwable throwable) {
        this.throwable = throwable;
        notifyAll();
    }

    /**
     * 提交读、写或监听数据的响应
     */
    private synchronized void postResponse(String uuid, int channel, byte[] value) {
        // Only the first part of the UUID, before the first '-', is logged.
        if (BleLog.isDEBUG()) {
            BleLog.d("uuid:%s channel:%s value:%s",
                    ((uuid != null && uuid.split("-").length > 0) ? uuid.split("-")[0] : ""),
                    channel,
                    value != null ? HexUtil.bytesToHex(value) : "");
        }

        // Only the first matching value is taken, and only while the request has no delivered
        // response. notifyAll wakes the wait in performRequest.
        if (!request.hasHadResponseDelivered() && effectiveResponse(uuid, channel, value)) {
            if (BleLog.isDEBUG()) {
                BleLog.d("Hit uuid:%s channel:%s value:%s",
                        ((uuid != null && uuid.split("-").length > 0) ? uuid.split("-")[0] : ""),
                        channel,
                        value != null ? HexUtil.bytesToHex(value) : "");
            }
            responseContents = value;
            notifyAll();
        }
    }

    /**
     * 实现对发数据设备的监听
     */
    private void setupNotification(String uuidStr) {
        connectionObservable.flatMap(rxBleConnection -> {
            return rxBleConnection.setupNotification(UUID.fromString(uuidStr));
        })
                .flatMap(observable -> {
                    return observable;
                }).subscribe(value -> {
            // Channel 2 marks notification data. Read uses 1 and write uses 0.
            postResponse(uuidStr, 2, value);
        }, this::postError);
    }

    /**
     * 发布解绑
     */
    private void triggerDisconnect() {
        disconnectTriggerSubject.onNext(null);
    }

    public void closeConnection() {
        // Clearing the device first makes the next performRequest treat the target as new and
        // connect again.
        bleDevice = null;
        triggerDisconnect();
    }

    /**
     * 处理身份认证
     *
     * @param authCodeBytes 字节数组形式的鉴权码
     */
    protected abstract void dealAuth(byte[] authCodeBytes, int serialNum, Semaphore semaphore);

    /**
     * 是否为有效的响应
     *
     * @param uuid  Characteristic的UUID
     * @param channel 响应的通路
     * @param value 监听响应的byte形式
     * @return true为有效的响应, 否则无效
     */
    protected abstract boolean effectiveResponse(String uuid, int channel, byte[] value);

    public RxBleClient getRxBleClient() {
        return rxBleClient;
    }

    /**
     * @return 监听所有uuid的UUID数组, 返回null表示无需监听
     */
    protected abstract String[] notificationUUIDs();

    public Observable observeConnectionStateChanges() throws DeviceNonsupportError {
        if (rxBleClient != null) {
            return connectionStateSubject.distinctUntilChanged();
        } else {
            throw new DeviceNonsupportError();
        }
    }

    /**
     * Performs the specified request.
     *
     * @param request ble request to perform
     * @return a {@link BleResponse} with useful data
     * @throws BleError if the request and its retry failure.
     */
    @Override
    public synchronized BleResponse performRequest(BaseBleRequest request) throws BleError {
        // The method is synchronized, so one request runs at a time. Its wait() releases the lock,
        // which lets postResponse and postError deliver results.
        this.request = request;

        long requestStart = SystemClock.elapsedRealtime();

        try {
            while (true) {

                if (rxBleClient == null) {
                    break;
                }

                RxBleDevice currentBleDevice = rxBleClient.getBleDevice(TargetUtil.getMacAddress(this.request.getTarget()));
                // A different device, or no device yet, means the old link is dropped and a new
                // connect and auth are done. The loop then runs again to send the request.
                if (bleDevice != currentBleDevice) {
                    triggerDisconnect();
                    bleDevice = currentBleDevice;
                    responseContents = null;
                    throwable = null;

                    final Semaphore connectAndEnableNotificationSemaphore = new Semaphore(0);

                    // The callback may run on another thread. The semaphore below waits up to 35
                    // seconds for it to finish connecting.
                    this.request.getAuthCodeCreator().getAuthCode((authCode, serialNum, error) -> {
                        try {
                            byte[] authCodeBytes = null;

                            if (error == null) {
                                authCodeBytes = AuthCode.decode(authCode);
                                connectAndEnableNotification(authCodeBytes, serialNum, connectAndEnableNotificationSemaphore);
                            } else {
                                throwable = error;
                                connectAndEnableNotificationSemaphore.release();
                            }
                        } catch (InterruptedException | IllegalAuthCodeError e) {
                            throwable = e;
                            connectAndEnableNotificationSemaphore.release();
                        }

                    });

                    // After a timeout, the error is thrown, but bleDevice still holds the new
                    // device. The next pass therefore goes to the connected or disconnected
                    // branch.
                    if (!connectAndEnableNotificationSemaphore.tryAcquire(35 * 1000, TimeUnit.MILLISECONDS)) {
                        throwable = new TimeoutException();
                    }

                    if (throwable != null) {
                        if (throwable instanceof BleError) {
                            throw (BleError) throwable;
                        } else {
                            throw new BleError(throwable);
                        }

                    }
                } else if (isConnected()) {
                    // Results from the previous request are cleared so that they are not taken as
                    // this request's answer.
                    responseContents = null;
                    throwable = null;

                    if (BleLog.isDEBUG()) {
                        String uuidStr = TargetUtil.getUuidString(this.request.getTarget());
                        int method = this.request.getMethod();
                        byte[] writeValue = this.request.getWriteValue();

                        BleLog.d("uuid:%s channel:%s value:%s",
                                ((uuidStr != null && uuidStr.split("-").length > 0) ? uuidStr.split("-")[0] : ""),
                                method,
                                writeValue != null ? HexUtil.bytesToHex(writeValue) : "");
                    }

                    // Method 0 is a read and method 1 is a write. Other values send nothing and
                    // will time out.
                    switch (this.request.getMethod()) {
                        case 0:
                            connectionObservable.flatMap(rxBleConnection -> {
                                return rxBleConnection.readCharacteristic(TargetUtil.getUuid(this.request.getTarget()));
                            }).subscribe((value) -> {
                                postResponse(TargetUtil.getUuid(this.request.getTarget()).toString(), 1, value);
                            }, this::postError);
                            break;
                        case 1:
                            connectionObservable.flatMap(rxBleConnection -> {
                                return rxBleConnection.writeCharacteristic(TargetUtil.getUuid(this.request.getTarget()), this.request.getWriteValue());
                            }).subscribe((value) -> {
                                postResponse(TargetUtil.getUuid(this.request.getTarget()).toString(), 0, value);
                            }, this::postError);
                            break;
                    }

                    // A spurious wake-up or an early notify without data also counts as a timeout
                    // here.
                    wait(this.request.getTimeoutMs());

                    if (responseContents == null && throwable == null) {
                        throwable = new TimeoutException();
                    }

                    if (throwable != null) {
                        if (throwable instanceof TimeoutException) {
                            // Only timeouts are retried. All other errors end the request at once.
                            attemptRetryOnException("performRequest", this.request, new TimeoutError());
                            continue;
                        } else {
                            throw new BleError(throwable);
                        }
                    } else {
                        return new BleResponse(responseContents,
                                SystemClock.elapsedRealtime() - requestStart);
                    }
                } else {
                    // The device is known but not connected. Clearing it makes the next pass
                    // connect again.
                    bleDevice = null;
                }

            }

            // Reached only when there is no BLE client.
            throw new DeviceNonsupportError();

        } catch (InterruptedException e) {
            throw new BleError(e);
        }
    }

}
