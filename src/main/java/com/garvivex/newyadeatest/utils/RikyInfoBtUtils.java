/*
 * Wraps one shared BLE client for a vehicle controller behind static command methods.
 * initBluetooth checks for BLE, creates the client and installs the auth code creator. connect
 * then stores the target address and key that every later request uses. Each command checks BLE
 * support, sends a request to the stored address, observes the result on the main thread, and
 * reports through a toast and an optional listener. Shared static state includes the client,
 * address, key, call/SMS flags and the custom parameter block cached by getGearParams. That block
 * is reused by setLightCustParams and setGearParams, and connect clears it.
 */
package com.garvivex.newyadeatest.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.polidea.rxandroidble.RxBleConnection;
import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.AuthFailureError;
import com.garvatec.ble.BleLog;
import com.garvatec.ble.toolbox.AuthCodeDeliverer;
import com.garvatec.ble.toolbox.RkBluetoothClient;
import com.garvatec.ble.toolbox.protocol.Rk410BleUtil;
import com.garvatec.ble.toolbox.protocol.custom.GarvivexApiService;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.ble.toolbox.protocol.model.GarvivexCustParameter;
import com.garvatec.ble.toolbox.protocol.model.GarvivexFault;
import com.garvivex.newyadeatest.fragment.DetectFragment;
import com.garvivex.newyadeatest.support.Constants;
import com.garvivex.newyadeatest.support.GlobalContext;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RikyInfoBtUtils {

    private static final String TAG = RikyInfoBtUtils.class.getSimpleName();
    // 初始值为true
    public static boolean mIsBtOpen = true;
    /**
     * This flag and mHasCall go to the device together in one call-and-message packet, so each
     * setter resends both values.
     */
    public static boolean mHasSms = false;
    public static boolean mHasCall = false;
    /**
     * Holds the light settings last decoded by getLightCustParams; it is only filled when that
     * call was given a listener.
     */
    public static LightParameter mLightParameter = null;

    /**
     * The client is also the lock object in connect and in the auth thread, so the key is never
     * read while connect is replacing it.
     */
    private static RkBluetoothClient mGarvivexRkBluetoothClient;

    /**
     * Fetched again on every checkBleStatus call.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Every command is sent to this address; it stays empty until connect runs.
     */
    private static String mBLEAddress = "";
    /**
     * Posted as the auth code. If it is null when a code is requested, a common auth code is
     * generated once and stored here for later requests.
     */
    private static String mBLEKey = "";
    /**
     * Starts true, so guards pass before initBluetooth has run; checkBleSupported can only latch
     * it to false.
     */
    private static boolean mIsBleSupported = true;
    /**
     * The whole custom parameter block as last read by getGearParams; setGearParams needs it and
     * connect clears it for a new vehicle.
     */
    private static GarvivexCustParameter mCustParameter = null;

    /**
     * Asks the package manager for the BLE feature. When the feature is absent, the shared flag is
     * latched to false; when it is present, the flag is left as it is.
     */
    private static boolean checkBleSupported() {
        if (!GlobalContext.getGlobalContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            mIsBleSupported = false;
            return false;
        }
        return  true;
    }

    /**
     * Reports the latched flag, which is still true if initBluetooth has not run yet.
     */
    public static boolean isBleSupported() {
        return mIsBleSupported;
    }


    /**
     * 初始化
      */
    public static RkBluetoothClient initBluetooth () {
        // On a device without BLE, returns null and leaves the client unset; the latched flag then
        // makes every command return early.
        if (!checkBleSupported()) {
            return null;
        }
        BleLog.setDEBUG(true);
        try {
            // Creation failures are logged instead of thrown, and the method goes on to
            // authenticate and return whatever the field holds.
            mGarvivexRkBluetoothClient = RkBluetoothClient.create(GlobalContext.getGlobalContext());
            // Sets the client's queue size to 2.
            mGarvivexRkBluetoothClient.setQueueSize(2);
        } catch (Exception e) {
            LogUtils.e(TAG, "blue tooth client create error");
            e.printStackTrace();
        }
        // Must come after the client is created, because authenticate installs the code creator on
        // the field.
        authenticate();
        return mGarvivexRkBluetoothClient;
    }

    /**
     * Null until initBluetooth has created a client.
     */
    public static RkBluetoothClient getGarvivexRkBluetoothClient() {
        return mGarvivexRkBluetoothClient;
    }

    /**
     * Unlike the commands, this has no BLE guard and calls the client directly, so initBluetooth
     * must have created one.
     */
    public static void disconnect() {
        mGarvivexRkBluetoothClient.disconnect();
    }

    /** 3.同步当前摇控器 */
    private static void syncCurrentSmartPhoneAddress(AuthResult authResult) {
        // Builds a slot-0 controller entry from the auth result's MAC address. It is sent to the
        // connected device address from the same result, not to mBLEAddress; the outcome is
        // observed and dropped, and errors are swallowed.
        RemoteController mRemoteController = new RemoteController();
        mRemoteController.setIndex(0);
        mRemoteController.setMacAddress(authResult.getMacAddress());
        Observable<ConfigResult> syncCurRemoteController = mGarvivexRkBluetoothClient.getGarvivexApiService().syncRemoteController(authResult.getConnectedDeviceAddress(), mRemoteController);
        syncCurRemoteController.observeOn(AndroidSchedulers.mainThread())
                .subscribe(configResult -> configResult.isSuccess(),
                        throwable -> {
                        });
    }

    /**
     * No radio work is done here; the method only stores the target and key that the commands and
     * the auth code creator read later.
     */
    public static void connect(String bleAddr, String key) {
        // Without BLE there is no client; the commands that follow show the error message.
        if (!mIsBleSupported) {
            return;
        }
        // The lock object is the client itself, so initBluetooth must have created it first.
        synchronized(mGarvivexRkBluetoothClient) {
            mBLEAddress = bleAddr;
            // A null key makes the auth thread generate a common code in its place.
            mBLEKey = key;
            // The parameters read from the previous vehicle are not this one's.
            mCustParameter = null;
        }
    }
    /** 2.认证*/
    public static void authenticate() {
        // Without BLE there is no client to install a creator on.
        if (!mIsBleSupported) {
            return;
        }
        LogUtils.d(TAG, "auth");
        try {
            // The library calls getAuthCode whenever it needs a code; the answer is delivered
            // through the callback rather than returned.
            mGarvivexRkBluetoothClient.getGarvivexApiService().setAuthCodeCreator(new AuthCodeCreator() {
                @Override public void getAuthCode(final AuthCodeDeliverer callBack) {
                    // Each code request starts a new thread, which holds the client lock while it
                    // reads or creates the key and posts it.
                    new Thread(new Runnable() {
                        @Override public void run() {
                            synchronized(mGarvivexRkBluetoothClient) {
                                if (mBLEKey == null) {
                                    // Storing the generated code means later requests reuse it
                                    // until connect supplies another key.
                                    mBLEKey = Rk410BleUtil.createCommonAuthCodeStr();
                                    LogUtils.d("getAuthCode", "mBLEKey == null");
                                }
                                try {
                                    // The key is posted with 0 and null as the remaining
                                    // arguments; failures are printed and not rethrown.
                                    callBack.postAuthCode(mBLEKey, 0, null);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            // Exceptions while installing the creator, including when no client exists, are only
            // logged.
            LogUtils.d(TAG , e.toString());
        }
    }


    /**
     * 5.常用接口 OnResultListener 类*/
    public interface OnResultListener {
        /**
         * Receives true only when the device reported success; it receives false on a
         * device-reported failure or an error.
         */
        void onResult(boolean result);
    }

    /**
     1.蓝牙锁车*/
    public static void lock(OnResultListener listener) {
        // Same guard as every command: without BLE it shows the unsupported toast and returns
        // without calling the listener.
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        // Addressed to mBLEAddress from connect; this is the empty string if connect never ran.
        Observable<RemoteControlResult> mObservable = mGarvivexApiService.lock(mBLEAddress);

        // Observing on the main thread lets the toast and listener touch the UI.
        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRemoteControlResult -> {
                            Log.e("cyy", "isSuccess:" + mRemoteControlResult.isSuccess());
                            // The success toast appears only on success; a device-reported failure
                            // calls the listener with false and shows no toast.
                            if (mRemoteControlResult.isSuccess()) {
                                showToast("设防成功");
                                if (listener != null) {
                                    listener.onResult(true);
                                }
                            } else if (listener != null) {
                                listener.onResult(false);
                            }
                        },
                        // 失败回调，对应Observer的 onError()方法
                        throwable -> {
                            Log.e("cyy", "" + throwable);
                            // Shows a toast only when the error is an AuthFailureError; other
                            // errors are silent apart from the log.
                            showErrorMessage(throwable);
                            if (listener != null) {
                                // In the error path, exceptions thrown by the listener are caught
                                // and logged; the success path has no such guard.
                                try {
                                    listener.onResult(false);
                                }catch (Exception e){
                                    Log.d("crash lock",e.getLocalizedMessage());
                                }

                            }
                        });
    }

    /**
     2.蓝牙开车*/
    public static void unLock(OnResultListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        // Works like lock, but sends the unlock request and uses its own toast text.
        Observable<RemoteControlResult> mObservable = mGarvivexApiService.unlock(mBLEAddress);

        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRemoteControlResult -> {
                            Log.e("cyy", "isSuccess:" + mRemoteControlResult.isSuccess());
                            if (mRemoteControlResult.isSuccess()) {
                                showToast("撤防成功");
                                if (listener != null) {
                                    listener.onResult(true);
                                }

                            } else if (listener != null) {
                                listener.onResult(false);
                            }
                        },
                        // 失败回调，对应Observer的 onError()方法
                        throwable -> {
                            Log.e("cyy", "" + throwable);
                            showErrorMessage(throwable);
                            if (listener != null) {
                                try {
                                    listener.onResult(false);
                                } catch (Exception e) {
                                    Log.d("crash find", e.getLocalizedMessage());
                                }
                            }
                        });
    }

    /**
     3.蓝牙上电*/
    public static void powerOn(OnResultListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        // Same flow as lock, with the power-on request and toast.
        Observable<RemoteControlResult> mObservable = mGarvivexApiService.powerOn(mBLEAddress);

        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRemoteControlResult -> {
                            Log.d(TAG, "isSuccess:" + mRemoteControlResult.isSuccess());
                            if (mRemoteControlResult.isSuccess()) {
                                showToast("上电成功");
                                if (listener != null) {
                                    listener.onResult(true);
                                }
                            } else if (listener != null) {
                                listener.onResult(false);
                            }
                        },
                        // 失败回调，对应Observer的 onError()方法
                        throwable -> {
                            Log.e("cyy", "" + throwable);
                            showErrorMessage(throwable);
                            if (listener != null) {
                                try {
                                    listener.onResult(false);
                                }catch (Exception e){
                                    Log.d("crash power on",e.getLocalizedMessage());
                                }
                            }
                        });
    }


    /**
     4.蓝牙下电*/
    public static void powerOff(OnResultListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        // Same flow as lock, with the power-off request and toast.
        Observable<RemoteControlResult> mObservable = mGarvivexApiService.powerOff(mBLEAddress);

        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRemoteControlResult -> {
                            Log.d(TAG, "isSuccess:" + mRemoteControlResult.isSuccess());
                            if (mRemoteControlResult.isSuccess()) {
                                showToast("断电成功");
                                if (listener != null) {
                                    listener.onResult(true);
                                }
                            } else if (listener != null) {
                                listener.onResult(false);
                            }
                        },
                        // 失败回调，对应Observer的 onError()方法
                        throwable -> {
                            // Unlike the other commands, this error path never calls
                            // showErrorMessage, so an auth failure shows no toast here.
                            Log.e("cyy", "" + throwable);
                            if (listener != null) {
                                try{
                                    listener.onResult(false);
                                }catch (Exception e){
                                    Log.d("crash power off",e.getLocalizedMessage());
                                }
                            }
                        });
    }

    /** OnFaultResultListener 类*/
    public interface OnFaultResultListener {
        /**
         * Called once for each fault the request emits.
         */
        void onSuccess(GarvivexFault fault);

        /**
         * Called once when the request ends in an error.
         */
        void onFail(Throwable throwable);
    }

    /**
     5.获取故障码*/
    public static void  getFault(OnFaultResultListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        Observable<GarvivexFault> mObservable = mGarvivexApiService.getFault(mBLEAddress);

        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(fault -> {
                            if (listener != null) {
                                listener.onSuccess(fault);
                            }
                            Log.e("cyy", "" + fault.toString());
                        },
                        // 失败回调，对应Observer的 onError()方法
                        throwable -> {
                            Log.e("cyy", "" + throwable);
                            // The auth-failure toast comes before onFail is called.
                            showErrorMessage(throwable);
                            if (listener != null) {
                                try {
                                    listener.onFail(throwable);
                                }catch (Exception e){
                                    Log.d("crash get fault",e.getLocalizedMessage());
                                }
                            }
                        });
    }

    /** OnVehicleStatusListener 类 */
    public interface OnVehicleStatusListener {
        void onSuccess(VehicleStatus mVehicleStatus);

        void onFail(Throwable throwable);
    }

    /**
     6.获取车辆最新状态*/
    public static void  getVehicleStatus(OnVehicleStatusListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        // Addressed to the stored mBLEAddress, like the other commands.
        Observable<VehicleStatus> mObservable = mGarvivexApiService.getVehicleStatus(mBLEAddress);

        mObservable.count();

        Log.e("Rxcount",String.valueOf(mObservable.count()));

        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(vehicleStatus -> {
                            if (listener != null) {
                                listener.onSuccess(vehicleStatus);
                            }
                            Log.e("cyy", "" + vehicleStatus.toString());
                        },
                        // 失败回调，对应Observer的 onError()方法
                        throwable -> {
                            Log.e("cyy", "" + throwable);
                            // Here the toast call is inside the try block too, so a failure while
                            // showing it is also caught and printed.
                            try {
                                showErrorMessage(throwable);
                                if (listener != null) {
                                    listener.onFail(throwable);
                                }

                            }catch (Exception e){
                                Log.d("crash on status",e.getLocalizedMessage());
                                e.printStackTrace();
                            }
                        });
    }

    /**
     7.电瓶车寻车*/
    public static void find(OnResultListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        Observable<RemoteControlResult> mObservable = mGarvivexApiService.find(mBLEAddress);
        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(mRemoteControlResult -> {
                            Log.e("cyy", "isSuccess:" + mRemoteControlResult.isSuccess());
                            // The listener receives isSuccess(), which is always true in this
                            // branch; the toast follows the listener, the reverse of lock's order.
                            if (mRemoteControlResult.isSuccess()) {
                                if (listener != null) {
                                    listener.onResult(mRemoteControlResult.isSuccess());
                                }
                                showToast("寻车成功");
                            } else if (listener != null) {
                                listener.onResult(false);
                            }
                        },
                        // 失败回调，对应Observer的 onError()方法
                        throwable -> {
                            Log.e("cyy", "" + throwable);
                            showErrorMessage(throwable);
                            if (listener != null) {
                                try {
                                    listener.onResult(false);

                                } catch (Exception e) {
                                    Log.d("crash find", e.getLocalizedMessage());
                                }
                            }
                        });
    }

    /**
     * Formats an hour as "HH:00" with a leading zero below 10, for example 7 gives "07:00" and 18
     * gives "18:00". Any value below 10 is prefixed, so -1 gives "0-1:00".
     */
    private static String formatTimeIntToString(int time) {
        String result;
        if (time < 10) {
            result = "0"+String.valueOf(time)+":00";
        } else {
            result = String.valueOf(time)+":00";
        }
        return result;
    }

    private static int formatTimeStringToInt(String time) {
        // Parses the text before the first colon and drops the minutes, so "07:30" gives 7. A
        // string with no colon gives an index of -1, and substring then throws.
        return Integer.valueOf(time.substring(0, time.indexOf(":")));
    }

    /**
     * 设置灯参
     *
     * @param params 灯参数设置对象
     */
    public static void setLightCustParams(final LightParameter params, final OnResultListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        // As in the other methods, the client must exist.
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();
        // The device takes the whole block: the one last read keeps the gear and the other fields.
        final GarvivexCustParameter custParameter = mCustParameter != null ? mCustParameter : new GarvivexCustParameter();
        try {
            // Colour is written as lowercase hex without padding, so 0xFF0000 becomes "ff0000". A
            // null colour fails on unboxing, and the method then returns without calling the
            // listener.
            custParameter.setThreeColorLampSupport(Integer.toHexString(params.color));
            // When a cached block exists, these setters change it in place, so it holds the new
            // light values even if the write later fails.
            custParameter.setDelayCloseLight(params.delay);
            custParameter.setTimingStartTime(formatTimeIntToString(params.start));
            custParameter.setTimingEndTime(formatTimeIntToString(params.end));
        } catch (Exception e) {
            return;
        }

        // The whole block is written, not just the light fields.
        Observable<ConfigResult> mObservable = mGarvivexApiService.setCustParameter(mBLEAddress, custParameter);
        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(configResult -> {
                            Log.d(TAG, "" + configResult.isSuccess());
                            if (listener != null) {
                                listener.onResult(configResult.isSuccess());
                            }
                        },
                        throwable -> {
                            Log.d(TAG, "" + throwable);
                            if (listener != null) {
                                try {
                                    listener.onResult(false);
                                }catch (Exception e){
                                    Log.d("crash set light parameters",e.getLocalizedMessage());
                                }
                            }
                        });
    }

    public interface LightListener {
        /**
         * Receives the decoded settings, or null when the read failed.
         */
        void OnLightListener(LightParameter params);
    }

    /**
     * A plain holder whose hours come from, and go to, the "HH:00" strings of the custom block.
     */
    public static class LightParameter {
        /**
         * Hour of day at which the timed light period starts, as produced by
         * formatTimeStringToInt.
         */
        public int start;
        public int end;
        public int delay;
        /**
         * An RGB value, boxed, so it can be null; a null colour makes setLightCustParams return
         * early.
         */
        public Integer color;
    }
    /**
     * 获取灯参
     *
     */
    public static void  getLightCustParams(final LightListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        // This read does not update mCustParameter; only getGearParams caches the block.
        Observable<GarvivexCustParameter> mObservable = mGarvivexApiService.getCustParameter(mBLEAddress);

        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(custParameter -> {
                            Log.d(TAG, "" + custParameter.toString());
                            if (listener != null) {
                                LightParameter parameter = new LightParameter();
                                // Parsing through long and then narrowing lets eight-digit hex
                                // fit, so "ffffffff" gives -1 where Integer.parseInt would throw.
                                int color = (int) Long.parseLong(custParameter.getThreeColorLampSupport(), 16);
                                parameter.color = color;
                                parameter.delay = custParameter.getDelayCloseLight();
                                parameter.start = formatTimeStringToInt(custParameter.getTimingStartTime());
                                parameter.end = formatTimeStringToInt(custParameter.getTimingEndTime());
                                // Caching and the push to LightSettingUtils both happen only when
                                // a listener was supplied.
                                mLightParameter = parameter;
                                LightSettingUtils.setLastSelectedEmotionColor(color);
                                listener.OnLightListener(parameter);
                            }
                        },
                        throwable -> {
                            Log.d(TAG, "" + throwable);
                            showErrorMessage(throwable);
                            if (listener != null) {
                                try {
                                    listener.OnLightListener(null);
                                }catch (Exception e){
                                    Log.d("crash get light parameters",e.getLocalizedMessage());
                                }
                            }
                        });
    }

    public interface GearListener {
        void OnGearListener(int gear);
    }

    public static void  getGearParams(final GearListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        Observable<GarvivexCustParameter> mObservable = mGarvivexApiService.getCustParameter(mBLEAddress);

        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(custParameter -> {
                            Log.d(TAG, "" + custParameter.toString());
                            // Caching the full block is what allows setGearParams and lets later
                            // light writes keep the gear.
                            mCustParameter = custParameter;
                            if (listener != null) {
                                listener.OnGearListener(custParameter.getGearsType());
                            }
                        },
                        throwable -> {
                            Log.d(TAG, "" + throwable);
                            showErrorMessage(throwable);
                            if (listener != null) {
                                try {
                                    // -1 signals failure to the listener.
                                    listener.OnGearListener(-1);
                                }catch (Exception e){
                                    Log.d("crash get gear",e.getLocalizedMessage());
                                }
                            }
                        });
    }

    public static void  setGearParams(int gear, final OnResultListener listener) {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        LogUtils.d(TAG, "set light");
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();

        // Unless getGearParams has cached a block since the last connect, this reports false at
        // once without contacting the device.
        if (mCustParameter == null) {
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }

        // The cached block is changed in place before sending, so it holds the new gear even if
        // the device rejects it.
        mCustParameter.setGearsType(gear);
        Observable<ConfigResult> mObservable = mGarvivexApiService.setCustParameter(mBLEAddress, mCustParameter);
        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(configResult -> {
                            Log.d(TAG, "" + configResult.isSuccess());
                            if (listener != null) {
                                listener.onResult(configResult.isSuccess());
                            }
                        },
                        throwable -> {
                            Log.d(TAG, "" + throwable);
                            if (listener != null) {
                                try {
                                    listener.onResult(false);
                                }catch (Exception e){
                                    Log.d("crash set gear",e.getLocalizedMessage());
                                }

                            }
                        });
    }

    public static void setCall(boolean calling) {
        // The flag is stored before the BLE guard runs, so it is kept even when the resend is
        // refused.
        mHasCall = calling;
        setCallAndMsgParams();
    }

    public static void setSms(boolean smsing) {
        mHasSms = smsing;
        setCallAndMsgParams();
    }

    /**
     * Sends both prompt flags as one packet; with no BLE it shows the unsupported toast instead.
     */
    private static void setCallAndMsgParams() {
        if (!mIsBleSupported) {
            showErrorMessage();
            return;
        }
        // The flags are copied into locals once, and both are encoded from those copies.
        boolean call = mHasCall;
        boolean sms= mHasSms;
        GarvivexApiService mGarvivexApiService = mGarvivexRkBluetoothClient.getGarvivexApiService();
        CallAndMsgParameter callAndMsgParameter = new CallAndMsgParameter();
        // true is encoded as 1 and false as 0.
        callAndMsgParameter.setCallPrompt(call ? 1 : 0);
        callAndMsgParameter.setMsgPrompt(sms ? 1 : 0);
        Observable<ConfigResult> mObservable = mGarvivexApiService.setCallAndMsgParameter(mBLEAddress, callAndMsgParameter);
        // The result and any error are only logged; no listener is called.
        mObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(configResult -> Log.d(TAG, "" + configResult.toString()),
                        throwable -> Log.d(TAG, "" + throwable));
    }

    /**
     9.事件通知*/
    // 监听是否断开蓝牙
    private static void checkBtStatus(){
        try {
            // Subscribes to connection state changes and logs each state; errors go to an empty
            // handler.
            Observable<RxBleConnection.RxBleConnectionState> observable = mGarvivexRkBluetoothClient.observeConnectionStateChanges();

            observable
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RxBleConnection.RxBleConnectionState>() {
                        @Override
                        public void call(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
                            // Each of the four known states is matched and logged; any other value
                            // is ignored.
                            if(rxBleConnectionState.equals(RxBleConnection.RxBleConnectionState.CONNECTED)){
                                LogUtils.d(TAG,"CONNECTED");
                            }else if (rxBleConnectionState.equals(RxBleConnection.RxBleConnectionState.CONNECTING)) {
                                LogUtils.d(TAG,"CONNECTING");
                            } else if (rxBleConnectionState.equals(RxBleConnection.RxBleConnectionState.DISCONNECTED)) {
                                LogUtils.d(TAG,"DISCONNECTED");
                            } else if (rxBleConnectionState.equals(RxBleConnection.RxBleConnectionState.DISCONNECTING)) {
                                LogUtils.d(TAG,"DISCONNECTING");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                        }
                    });
        }catch (Exception error){
            // Failures while subscribing, including a missing client, are only logged.
            LogUtils.d(TAG,"error"+error.toString());
        }
    }

    /**
     * Returns true only when an adapter exists and is switched on. Otherwise it may ask the user
     * to turn Bluetooth on, and it returns false.
     */
    public static boolean checkBleStatus(Activity activity){
        if (!mIsBleSupported) {
            return false;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) GlobalContext.getGlobalContext().getSystemService(
                Context.BLUETOOTH_SERVICE);
        // Fetched on every call, so the stored adapter always reflects the latest check.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        }

        // The enable request is only shown when the detect screen allows it; the result comes back
        // to the activity with request code Constants.REQUEST_ENABLE_BT.
        if (DetectFragment.isShowBluetooth) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // 请求用户开启Bluetooth，这将允许用户在系统设置中启用Bluetooth，在回调函数onActivityResult()中会收到结果。
            activity.startActivityForResult(enableBtIntent, Constants.REQUEST_ENABLE_BT);
        }

        // Set whether or not the enable request was shown.
        mIsBtOpen = false;

        return false;
    }

    private static void showErrorMessage(Throwable throwable) {
        // Other error types show nothing, so callers rely on the log and the listener.
        if (throwable instanceof AuthFailureError) {
            Toast.makeText(GlobalContext.getGlobalContext(), "车辆控制器未连接", Toast.LENGTH_LONG).show();
        }
    }

    private static void showErrorMessage() {
        // Shown by every guarded command and by the call/SMS resend whenever BLE is unsupported.
        Toast.makeText(GlobalContext.getGlobalContext(), "Android系统版本过低，不支持蓝牙BLE功能。无法连接车辆控制器。", Toast.LENGTH_SHORT).show();
    }

    private static void showToast(String str) {
        // Short toast on the application context, so it does not need an activity.
        Toast.makeText(GlobalContext.getGlobalContext(), str, Toast.LENGTH_SHORT).show();
    }


    /** OnTurboParameterListener 类*/
    public interface OnTurboParameterListener {
        /**
         * Called with the decoded turbo parameters.
         */
        void onSuccess(TurboParameter mTurboParameter);

        void onFail(Throwable throwable);
    }

    /** OnSpeedParameterListener 类*/
    public interface OnSpeedParameterListener {
        /**
         * Called with the decoded speed parameters.
         */
        void onSuccess(SpeedParameter mSpeedParameter);

        void onFail(Throwable throwable);
    }

    /** OnRemoteControllersListener 类*/
    public interface OnRemoteControllersListener {
        /**
         * Called with the list of remote controllers.
         */
        void onSuccess(List<RemoteController> list);

        void onFail(Throwable throwable);
    }

    /** OnRemainderRangeStatusListener 类*/
    public interface OnRemainderRangeStatusListener {
        /**
         * Called with the remaining-range status.
         */
        void onSuccess(RemainderRangeStatus mRemainderRangeStatus);

        void onFail(Throwable throwable);
    }

    /** OnMotorControllerParameterListener 类*/
    public interface OnMotorControllerParameterListener {
        /**
         * Called with the motor controller parameters.
         */
        void onSuccess(MotorControllerParameter mMotorControllerParameter);

        void onFail(Throwable throwable);
    }

    /** OnGearParameterListener 类*/
    public interface OnGearParameterListener {
        /**
         * Called with the gear parameters as a model object, unlike GearListener's plain int.
         */
        void onSuccess(GearParameter mGearParameter);

        void onFail(Throwable throwable);
    }

    /** OnFirmwareVersionListener 类*/
    public interface OnFirmwareVersionListener {
        /**
         * Called with the firmware version.
         */
        void onSuccess(FirmwareVersion mFirmwareVersion);

        void onFail(Throwable throwable);
    }

    /** OnECUParameterListener 类*/
    public interface OnECUParameterListener {
        /**
         * Called with the ECU parameters.
         */
        void onSuccess(ECUParameter mVehicleParameter);

        void onFail(Throwable throwable);
    }

    /** OnBatteryParameterListener 类*/
    public interface OnBatteryParameterListener {
        /**
         * Like the other two-method listeners, it pairs a decoded result with an onFail path for
         * the error.
         */
        void onSuccess(BatteryParameter mBatteryParameter);

        void onFail(Throwable throwable);
    }


}
