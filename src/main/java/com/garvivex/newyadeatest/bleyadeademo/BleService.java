package com.garvivex.newyadeatest.bleyadeademo;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * Keeps the BLE link to one vehicle, found by its advertised name. Frames written to the vehicle
 * start with 0x07 and a command byte; frames it notifies are passed on as local broadcasts
 * (0x04 0x02 fault frames also as text on EventBus), and its battery level as its own broadcast.
 */
public class BleService extends Service {

	private static final String TAG = "BleService";

	/**
	 * Receivers must register for these exact action strings, through LocalBroadcastManager.
	 */
	private static final String ACTION_GATT_CONNECTED = "com.example.bleyadeasmartbikelib.ACTION_GATT_CONNECTED";
	private static final String ACTION_GATT_DISCONNECTED = "com.example.bleyadeasmartbikelib.ACTION_GATT_DISCONNECTED";
	private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bleyadeasmartbikelib.ACTION_GATT_SERVICES_DISCOVERED";
	private static final String ACTION_GATT_DATA_AVAILABLE = "com.example.bleyadeasmartbikelib.ACTION_GATT_DATA_AVAILABLE";
	private static final String ACTION_GATT_FAULT_AVAILABLE = "com.example.bleyadeasmartbikelib.ACTION_GATT_FAULT_AVAILABLE";
	private static final String ACTION_GATT_BATTERY_AVAILABLE = "com.example.bleyadeasmartbikelib.ACTION_GATT_BATTERY_AVAILABLE";
	private static final String EXTRA_DATA = "com.example.bleyadeasmartbikelib.EXTRA_DATA";
	private static final String EXTRA_BATTERY = "com.example.bleyadeasmartbikelib.EXTRA_BATTERY";
	/** Heard by the parameter screens, which toast that the vehicle went away. */
	private static final String ACTION_UART_DISCONNECT_MSG_RECEIVED = "ACTION_UART_DISCONNECT_MSG_RECEIVED";

	/** The vehicle's data service: frames are written to one characteristic, notified on another. */
	public static final UUID GarvivexDataService = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID GARVIVEX_DATA_WRITE_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID GARVIVEX_DATA_NOTIFY_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
	private static final UUID BATTERY_LEVEL_CHAR_UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
	/**
	 * Standard descriptor. Notifications only arrive once ENABLE_NOTIFICATION_VALUE is written to
	 * it.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Seconds of light delay sent by {@link #lightDelay()}. */
	private static final int LIGHT_DELAY_SECONDS = 30;

	private final IBinder mBinder = new LocalBinder();
	/**
	 * GATT connects are posted here, so they run on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Written by connectDevice and read in the scan callback on another thread.
	 */
	private volatile String mDeviceName;
	/**
	 * Guarded by this service's lock.
	 */
	private boolean mScanning;

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Scans for the vehicle advertising this name and connects to the first one seen. */
	public void connectDevice(String name) {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		}
		// Set before scanning starts, so the callback has a name to match.
		mDeviceName = name;
		synchronized (this) {
			mScanning = true;
		}
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (mDeviceName == null || !mDeviceName.equals(device.getName())) {
				return;
			}
			// Test-and-stop under the lock, so that only the first matching result connects.
			// Results already queued return here.
			synchronized (BleService.this) {
				if (!mScanning) {
					return;
				}
				stopScan();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Closes any previous link before opening a new one, so only one BluetoothGatt
					// stays open.
					if (mBluetoothGatt != null) {
						mBluetoothGatt.close();
					}
					Log.d(TAG, "connecting to " + device.getAddress());
					// autoConnect false: a single direct attempt.
					mBluetoothGatt = device.connectGatt(BleService.this, false, mGattCallback);
				}
			});
		}
	};

	/**
	 * Does nothing when no scan is running, so it can be called twice.
	 */
	private synchronized void stopScan() {
		if (mScanning) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Services, and so writes and notifications, are usable only after
				// ACTION_GATT_SERVICES_DISCOVERED.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
				// Sends both, because the parameter screens listen only for the UART one.
				broadcastUpdate(ACTION_UART_DISCONNECT_MSG_RECEIVED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.w(TAG, "onServicesDiscovered status " + status);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Data notifications are on; the battery level's come next (one GATT request at a time).
			if (GARVIVEX_DATA_NOTIFY_CHAR_UUID.equals(descriptor.getCharacteristic().getUuid())) {
				enableNotification(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHAR_UUID);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			if (BATTERY_LEVEL_CHAR_UUID.equals(characteristic.getUuid())) {
				broadcastUpdate(ACTION_GATT_BATTERY_AVAILABLE, EXTRA_BATTERY, value);
			} else if (value.length >= 3 && value[0] == 0x04 && value[1] == 0x02) {
				broadcastUpdate(ACTION_GATT_FAULT_AVAILABLE, EXTRA_DATA, value);
				EventBus.getDefault().post(faultText(value));
			} else {
				broadcastUpdate(ACTION_GATT_DATA_AVAILABLE, EXTRA_DATA, value);
			}
		}
	};

	/** A fault frame is 0x04 0x02, the number of faults, then one code byte per fault. */
	private static String faultText(byte[] frame) {
		// Read unsigned, 0..255.
		int count = frame[2] & 0xff;
		if (count == 0) {
			return "无故障";
		}
		StringBuilder text = new StringBuilder("故障" + count + "个:");
		// Stops at the frame's end if it holds fewer codes than the count. {04 02 02 11 22} gives
		// "故障2个: 11 22".
		for (int i = 3; i < frame.length && i < 3 + count; i++) {
			// %02X prints a negative byte unsigned, so 0xF1 gives "F1".
			text.append(String.format(" %02X", frame[i]));
		}
		return text.toString();
	}

	private void broadcastUpdate(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	private void broadcastUpdate(String action, String extra, byte[] value) {
		Intent intent = new Intent(action);
		intent.putExtra(extra, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** Writes the frame to the characteristic of the service. */
	public void writeDataForCharacteristic(byte[] data, UUID serviceUuid, UUID characteristicUuid) {
		// When there is no link or no such service, it only logs and nothing is sent.
		BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(serviceUuid);
		if (service == null) {
			Log.w(TAG, "not connected to " + serviceUuid);
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
		characteristic.setValue(data);
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/** Turns on the vehicle's data notifications (then its battery level's). */
	public void enableSmartBikeService() {
		// The battery notification is enabled from onDescriptorWrite, only after this write
		// completes.
		enableNotification(GarvivexDataService, GARVIVEX_DATA_NOTIFY_CHAR_UUID);
	}

	private void enableNotification(UUID serviceUuid, UUID characteristicUuid) {
		BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(serviceUuid);
		if (service == null) {
			Log.w(TAG, "not connected to " + serviceUuid);
			return;
		}
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
		// Both are needed: the local notification flag and the descriptor written on the vehicle.
		mBluetoothGatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	/** Anti-theft / vehicle action, numbered as on the anti-theft screen (1 fortify, 2 unfortify, ...). */
	public void setAlarm(int code) {
		// The code goes out as its low byte.
		writeDataForCharacteristic(new byte[]{0x07, 0x01, (byte) code}, GarvivexDataService, GARVIVEX_DATA_WRITE_CHAR_UUID);
	}

	/** Sets the light delay to {@link #LIGHT_DELAY_SECONDS}. */
	public void lightDelay() {
		writeDataForCharacteristic(new byte[]{0x07, 0x06, (byte) LIGHT_DELAY_SECONDS}, GarvivexDataService,
				GARVIVEX_DATA_WRITE_CHAR_UUID);
	}

	/** Sets the ambient light colour; the frame carries red, blue, green in that order. */
	public void setAmbientLight(int red, int green, int blue) {
		// Each channel keeps only its low 8 bits, so only 0..255 is useful.
		writeDataForCharacteristic(new byte[]{0x07, 0x02, (byte) red, (byte) blue, (byte) green}, GarvivexDataService,
				GARVIVEX_DATA_WRITE_CHAR_UUID);
	}

	/** Stops a running scan and drops the link (reported as ACTION_GATT_DISCONNECTED). */
	public void disconnect() {
		// The adapter is null until connectDevice runs.
		if (mBluetoothAdapter != null) {
			stopScan();
		}
		if (mBluetoothGatt != null) {
			// Keeps the BluetoothGatt. close() frees it, and connectDevice closes an old one
			// before a new connect.
			mBluetoothGatt.disconnect();
		}
	}

	/** Releases the link. */
	public void close() {
		if (mBluetoothGatt != null) {
			// Nulled so later writes log "not connected" instead of using a closed link.
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}
}
