/*
 * Drives a bike-monitor screen over Bluetooth LE: it binds BleService, connects to the device
 * named by the "bleName" launch extra, and shows a progress dialog while a 16-second timer waits
 * for the link. One broadcast receiver is the hub. Connection events dismiss the dialog, cancel
 * the timer or tear the connection down, and data frames are parsed into telemetry, lock, start
 * and state text views. Buttons either write raw three-byte commands to the service's write
 * characteristic or call service helpers. String events from EventBus fill the error-code view
 * while the screen is resumed, and onDestroy undoes the connection, receiver and binding.
 */
package com.garvivex.newyadeatest.bleyadeademo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivex.newyadeatest.MainActivity;
import com.garvivex.newyadeatest.R;

import de.greenrobot.event.EventBus;

public class MonitorActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "garvivexDemo";
	/**
	 * Starts as the instance in MainActivity.mService, is replaced by the bound instance in
	 * onServiceConnected, and is cleared in onServiceDisconnected and onDestroy; onClick ignores
	 * every button while it is null.
	 */
	private BleService mBikeParaService = null;
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog;

	private Button	moBtn1,moBtn2,moBtn3,moBtn4,moBtn5,moBtn6,moBtn7,moBtn8,moBtn9,QueryStartBtn,QueryLockBtn,QueryBikeStateBtn,QueryErrCodeBtn;
	private Button	  mon_btn_delay;
	private Button	SetParaBtn1,SetParaBtn2,SetParaBtn3,SetParaBtn4,SetParaBtn5,SetParaBtn6,SetParaBtn7,SetParaBtn8;
	private TextView	VoltageTxv,CurrentTxv,TemperatureTxv,RotationalTxv,MileageTxv,SocTxv,RemainingMileageTxv,FaultNumberTxv,ErrCodeTxv;
	private TextView    StartTxv,LockTxv,BikeStateTxv;
	private TextView BatteryTxv,DeviceNameTxv;


	/**
	 * Name of the device to connect to, taken from the launch intent; when it is null,
	 * onServiceConnected makes no connection attempt.
	 */
	private String name=null;
	private int deviceState;
	private int index=0;

	private String msg=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		name = getIntent().getStringExtra("bleName");

		Intent bindIntent = new Intent(MonitorActivity.this, BleService.class);
		// Binding completes asynchronously, so the connect call happens later in
		// mServiceConnection rather than here.
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		moBtn1 = (Button) findViewById(R.id.mon_btn_1);
		moBtn2 = (Button) findViewById(R.id.mon_btn_2);
		moBtn3 = (Button) findViewById(R.id.mon_btn_3);
		moBtn4 = (Button) findViewById(R.id.mon_btn_4);
		moBtn5 = (Button) findViewById(R.id.mon_btn_5);
		moBtn6 = (Button) findViewById(R.id.mon_btn_6);
		moBtn7 = (Button) findViewById(R.id.mon_btn_7);
		moBtn8 = (Button) findViewById(R.id.mon_btn_8);
		moBtn9 = (Button) findViewById(R.id.mon_btn_9);
		VoltageTxv = (TextView) findViewById(R.id.textView4);
		CurrentTxv = (TextView) findViewById(R.id.textView6);
		TemperatureTxv = (TextView) findViewById(R.id.textView9);
		RotationalTxv = (TextView) findViewById(R.id.textView11);
		MileageTxv = (TextView) findViewById(R.id.textView13);
		SocTxv = (TextView) findViewById(R.id.textView15);
		RemainingMileageTxv = (TextView) findViewById(R.id.textView17);
		FaultNumberTxv = (TextView) findViewById(R.id.textView19);
		ErrCodeTxv = (TextView) findViewById(R.id.textView21);
		BatteryTxv=(TextView)findViewById(R.id.textView39);
		DeviceNameTxv=(TextView)findViewById(R.id.textView2);
		QueryStartBtn=(Button)findViewById(R.id.button_queryStart);
		QueryLockBtn=(Button)findViewById(R.id.button_lock);
		QueryBikeStateBtn=(Button)findViewById(R.id.button_bikeState);
		mon_btn_delay=(Button)findViewById(R.id.mon_btn_delay);
		StartTxv=(TextView)findViewById(R.id.textView_startVal);
		LockTxv=(TextView)findViewById(R.id.textView_lockVal);
		BikeStateTxv=(TextView)findViewById(R.id.textView_bikeStateVal);


		// Registered before any button listener is set, so replies to the first command can
		// already reach StatusChangeReceiver.
		broadcast_init();

		moBtn1.setOnClickListener(this);
		moBtn2.setOnClickListener(this);
		moBtn3.setOnClickListener(this);
		moBtn4.setOnClickListener(this);
		moBtn5.setOnClickListener(this);
		moBtn6.setOnClickListener(this);
		moBtn7.setOnClickListener(this);
		moBtn8.setOnClickListener(this);
		moBtn9.setOnClickListener(this);
		mon_btn_delay.setOnClickListener(this);			   //灯光延时

		// Until the binding completes, commands go to this shared instance; onServiceConnected
		// then replaces it with the bound one.
		mBikeParaService=MainActivity.mService;

		QueryStartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each query command is three bytes with the same first two bytes. The third byte,
				// 0x04 here and 0x01 and 0x20 in the next two listeners, equals the Data[2] value
				// the receiver uses to choose the start, lock or state view for the reply.
				byte[] CommandBuf;
				CommandBuf= new byte[3];
				CommandBuf[0]=0x07;
				CommandBuf[1]=0x10;
				CommandBuf[2]=0x04;
				mBikeParaService.writeDataForCharacteristic(CommandBuf,mBikeParaService.GarvivexDataService,mBikeParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
			}
		});

		QueryLockBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte[] CommandBuf;
				CommandBuf= new byte[3];
				CommandBuf[0]=0x07;
				CommandBuf[1]=0x10;
				CommandBuf[2]=0x01;
				mBikeParaService.writeDataForCharacteristic(CommandBuf,mBikeParaService.GarvivexDataService,mBikeParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
			}
		});

		QueryBikeStateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				byte[] CommandBuf;
				CommandBuf= new byte[3];
				CommandBuf[0]=0x07;
				CommandBuf[1]=0x10;
				CommandBuf[2]=0x20;
				mBikeParaService.writeDataForCharacteristic(CommandBuf,mBikeParaService.GarvivexDataService,mBikeParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
			}
		});
	}

	// Connection timeout: gives up and closes the activity after 16 seconds
	private CountDownTimer timer = new CountDownTimer(16000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			// Also called directly from the disconnect branch of the receiver, so this method
			// doubles as the shared teardown. The service is disconnected and closed, and the
			// activity finishes, only when a service reference exists.
			progressDialog.dismiss();
			if (mBikeParaService != null) {
				mBikeParaService.disconnect();
				mBikeParaService.close();
				Toast.makeText(MonitorActivity.this,"蓝牙连接失败",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};


	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			mBikeParaService = ((BleService.LocalBinder) rawBinder).getService();
			Log.d(TAG, "onServiceConnected mService= " + mBikeParaService);

			// The dialog and the 16-second timer are started before connectDevice, so a connect
			// that never reports ACTION_GATT_CONNECTED ends in the timer's onFinish.
			if(name!=null) {
				progressDialog = ProgressDialog.show(MonitorActivity.this, null,"蓝牙连接中");
				progressDialog.show();
				timer.start();
				mBikeParaService.connectDevice(name);
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			mBikeParaService = null;
		}
	};

	/**
	 * The action checks are separate ifs rather than else-ifs, but each action string matches at
	 * most one of them. Work that touches views is wrapped in runOnUiThread.
	 */
	private final BroadcastReceiver StatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.example.bleyadeasmartbikelib.ACTION_GATT_BATTERY_AVAILABLE")) {
				final byte[] BatteryValue=intent.getByteArrayExtra("com.example.bleyadeasmartbikelib.EXTRA_BATTERY");
				final Intent broadcast=new Intent("ACTION_BIKE_BATTERY_VALUE_RECEIVED");

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// The byte is widened as a signed value, so 0x50 gives 80. The
							// receiver re-sends it locally, and that copy comes back to this same
							// receiver under ACTION_BIKE_BATTERY_VALUE_RECEIVED.
							int BatteryVal = BatteryValue[0];
							broadcast.putExtra("EXTRA_BIKE_BATTERY_VALUE", BatteryVal);
							LocalBroadcastManager.getInstance(MonitorActivity.this).sendBroadcast(broadcast);

						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}
				});
			}
			if (action.equals("com.example.bleyadeasmartbikelib.ACTION_GATT_SERVICES_DISCOVERED")) {

				// Service discovery has to finish before the bike service can be enabled, so the
				// request waits for this event.
				mBikeParaService.enableSmartBikeService();
			}
			if (action.equals("com.example.bleyadeasmartbikelib.ACTION_GATT_CONNECTED")) {
				// On a successful connect the dialog is dismissed and the timeout is cancelled, so
				// onFinish will not close the screen later.
				progressDialog.dismiss();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						timer.cancel();
						Log.d(TAG, "UART_CONNECT_MSG");
						Toast.makeText(MonitorActivity.this,"蓝牙连接成功",Toast.LENGTH_LONG).show();


					}
				});
			}
			if (action.equals("ACTION_DEMO_DISCONNECT_MSG_RECEIVED")||
					action.equals("com.example.bleyadeasmartbikelib.ACTION_GATT_DISCONNECTED")) {
				progressDialog.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reuses the timeout path: it disconnects, closes, finishes the activity
						// and then shows the reconnect toast through the shared Toast.
						timer.onFinish();
						showToast(context, "设备已断开，请重新连接!", Toast.LENGTH_SHORT);


					}
				});
			}
			if (action.equals("ACTION_BIKE_BATTERY_VALUE_RECEIVED")) {

				// Falls back to 0 when the extra is absent, which displays as "0%".
				final int BatteryData=intent.getIntExtra("EXTRA_BIKE_BATTERY_VALUE",0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String strBattery=String.format("%d",BatteryData);
						BatteryTxv.setText(strBattery+"%");

					}
				});

			}
			if (action.equals("com.example.bleyadeasmartbikelib.ACTION_GATT_FAULT_AVAILABLE")) {
				final byte[] FaultValue=intent.getByteArrayExtra("com.example.bleyadeasmartbikelib.EXTRA_DATA");
				byte Fault_Temp=FaultValue[1];

			}

			if (action.equals("com.example.bleyadeasmartbikelib.ACTION_GATT_DATA_AVAILABLE")) {
				// The first byte picks the frame family and the second picks the sub-type. The
				// branches read indices up to 14, so the frame needs at least 15 bytes.
				final byte[] Data = intent.getByteArrayExtra("com.example.bleyadeasmartbikelib.EXTRA_DATA");
				runOnUiThread(new Runnable() {
					public void run() {
						Log.e(TAG,""+Data[1]);

						if(Data[0]==(byte)0x04){

							if(Data[1]==(byte)0x01) {                  //VCT
								// Each 16-bit field is stored low byte first. Formatting a byte
								// with %02x prints it unsigned, so swapping the bytes and parsing
								// as hex gives an unsigned value. For example, Data[2]=0x10 and
								// Data[3]=0x12 give "1210", which is 4624, shown as "46.24V".
								String strVol = String.format("%02x%02x", Data[3], Data[2]);
								float tmpVol = Integer.valueOf(strVol, 16) / 100.0f;
								VoltageTxv.setText(String.format("%.2f", tmpVol) + "V");


								// Unlike voltage, this shift keeps the sign of the high byte, so
								// current is signed. For example, Data[5]=0xFF and Data[4]=0x38
								// give -256+56=-200, shown as "-2.00A". Temperature below uses the
								// same rule.
								int tmpCur = (Data[5] << 8) + (Data[4] & 0x00ff);
								float tmpCur2 = tmpCur / 100.0f;
								CurrentTxv.setText(String.format("%.2f", tmpCur2) + "A");

								int tmpTem = (Data[7] << 8) + (Data[6] & 0x00ff);
								float tmpTem2 = tmpTem / 100.0f;
								TemperatureTxv.setText(String.format("%.2f", tmpTem2) + "℃");

								// Speed and mileage are unsigned like voltage. Speed is divided by
								// 100 and mileage is kept as whole kilometres.
								String strRot = String.format("%02x%02x", Data[9], Data[8]);
								float tmpRot = Integer.valueOf(strRot, 16) / 100.0f;
								RotationalTxv.setText(String.format("%.2f", tmpRot) + "KM/H");

								String strMil = String.format("%02x%02x", Data[11], Data[10]);
								int tmpMil = Integer.valueOf(strMil, 16);
								MileageTxv.setText(String.format("%d", tmpMil) + "km");

								// Single-byte fields go through %02x and hex parsing, which yields
								// their unsigned value from 0 to 255.
								String strSoc = String.format("%02x", Data[12]);
								int tmpSoc = Integer.valueOf(strSoc, 16);
								SocTxv.setText(String.format("%d", tmpSoc));

								String strReM = String.format("%02x", Data[13]);
								int tmpReM = Integer.valueOf(strReM, 16);
								RemainingMileageTxv.setText(String.format("%d", tmpReM) + "km");

								String strFaN = String.format("%02x", Data[14]);
								int tmpFaN = Integer.valueOf(strFaN, 16);
								FaultNumberTxv.setText(String.format("%d", tmpFaN));
							}

						}
						else if(Data[0]==(byte)0x08){

							if(Data[1]==(byte)0x01) {                  //RGB

								String strCom = String.format("0x%02x", Data[2]);
								String strR = String.format("0x%02x ", Data[3]);
								String strG = String.format("%02x ", Data[4]);
								strR = strR + strG;
								strG = String.format("%02x", Data[5]);
								String strRGB = strR + strG;

								String strSrc = String.format("0x%02x", Data[7]);
								int SrxVal = Integer.valueOf(String.format("%02x", Data[8]), 16);

								String strMin = String.format("%02x", Data[9]);
								int MinVal = Integer.valueOf(strMin, 16);

								String strHour = String.format("%02x", Data[11]);
								int HourVal = Integer.valueOf(strHour, 16);

								String strOLight = String.format("%02x", Data[12]);
								int OLightVal = Integer.valueOf(strOLight, 16);

								int ContinueVal = Integer.valueOf(String.format("%02x", Data[13]), 16);

								int DistanceVal = Integer.valueOf(String.format("%02x", Data[14]), 16);
							}
							else if(Data[1]==(byte)0x02){              //下面再细分

								// Data[3] holds the reported value. Any code not listed in the
								// switch clears the view instead of leaving a stale reading.
								if(Data[2]==(byte)0x01) {           //LOCK

									switch (Data[3]) {
										case 0x00:
											LockTxv.setText("00: 未知状态");
											break;
										case 0x01:
											LockTxv.setText("01: 设防");
											break;
										case 0x02:
											LockTxv.setText("02: 撤防");
											break;
										default:
											LockTxv.setText("");
											break;
									}

								}
								else if(Data[2]==(byte)0x04){           //STARTLOCK

									switch (Data[3]){
										case 0x00:
											StartTxv.setText("00: 未知状态");
											break;
										case 0x04:
											StartTxv.setText("04: 免钥匙启动");
											break;
										case 0x0E:
											StartTxv.setText("0E: 免钥匙关闭");
											break;
										default:
											StartTxv.setText("");
											break;
									}
								}
								else if(Data[2]==(byte)0x20){           //STATE

									// Renders the twelve bytes Data[3] to Data[14] after one "0x"
									// prefix, each byte followed by a space, for example "0x01 00
									// ff ...".
									String strBikeStateVal="0x";
									for(int i=3;i<15;i++) {
										String strState = String.format("%02x ", Data[i]);
										strBikeStateVal += strState;
									}
									BikeStateTxv.setText(strBikeStateVal);
								}

							}

						}
					}
				});
			}

		}
	};

	/**
	 * One static Toast is shared across calls. It keeps the context it was first made with.
	 */
	private static Toast mToast;

	/**
	 * Reusing the Toast means a new message replaces the text of the current one rather than
	 * queuing another toast.
	 */
	public static void showToast(Context context, String msg, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, duration);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	private void broadcast_init(){
		// The receiver stays registered with the local broadcast manager until onDestroy removes
		// it.
		LocalBroadcastManager.getInstance(this).registerReceiver(StatusChangeReceiver, makeValueUpdateIntentFilter());
	}

	/**
	 * Only actions added here reach StatusChangeReceiver. The battery action is included so the
	 * locally re-sent battery value is received back.
	 */
	private static IntentFilter makeValueUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("ACTION_BIKE_PARA_VALUE_RECEIVED");
		intentFilter.addAction("ACTION_UART_DISCONNECT_MSG_RECEIVED");
		intentFilter.addAction("ACTION_BIKE_BATTERY_VALUE_RECEIVED");
		intentFilter.addAction("com.example.bleyadeasmartbikelib.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bleyadeasmartbikelib.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bleyadeasmartbikelib.ACTION_GATT_FAULT_AVAILABLE");
		intentFilter.addAction("com.example.bleyadeasmartbikelib.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bleyadeasmartbikelib.ACTION_GATT_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bleyadeasmartbikelib.ACTION_GATT_STATUS_AVAILABLE");
		intentFilter.addAction("com.example.bleyadeasmartbikelib.DEVICE_DOES_NOT_SUPPORT_BLE");
		intentFilter.addAction("com.example.bleyadeasmartbikelib.ACTION_GATT_BATTERY_AVAILABLE");
		return intentFilter;
	}

	@Override
	protected void onDestroy() {
		// Teardown order: stop the timer and dialog first, then drop the device link, then stop
		// receiving events, and finally release and stop the service.
		super.onDestroy();
		name=null;
		// A connect still pending no longer times out into this closed screen.
		timer.cancel();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		if (mBikeParaService != null) {
			mBikeParaService.disconnect();
		}
		// Any exception from unregistering is only logged, so unbinding and stopping the service
		// still run.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(StatusChangeReceiver);
		} catch (Exception ignore) {
			Log.e(TAG, ignore.toString());
		}
		unbindService(mServiceConnection);
		if (mBikeParaService != null) {
			// Stops the service as well as unbinding from it, even though onCreate reached it
			// through a binding.
			mBikeParaService.stopSelf();
		}
		mBikeParaService = null;
	}

	@Override
	public void onClick(View v) {

		// Buttons 1 to 6 and 9 map to setAlarm codes passed unchanged. Buttons 2 and 3 both pass
		// code 1.
		if (mBikeParaService != null) {
			switch (v.getId()) {
				case R.id.mon_btn_1:

					mBikeParaService.setAlarm(4);

					break;


				case R.id.mon_btn_2:
					mBikeParaService.setAlarm(1);

					break;

				case R.id.mon_btn_3:
					mBikeParaService.setAlarm(1);

					break;
				case R.id.mon_btn_4:
					mBikeParaService.setAlarm(2);


					break;

				case R.id.mon_btn_5:
					mBikeParaService.setAlarm(3);

					break;

				case R.id.mon_btn_6:
					mBikeParaService.setAlarm(13);

					break;

				case R.id.mon_btn_7:
					// Opens another screen through an implicit intent action string rather than a
					// class reference.
					Intent intent = new Intent("com.example.bleyadidemo.FenWeiDengParaSettingActivity");
					startActivity(intent);
					break;

				case R.id.mon_btn_8:
					// Sends the fixed value 10 as the third byte and then reports it in the toast.
					// The value is cast to a byte, so it has to fit in 0 to 255.
					byte[] CommandBuf = new byte[3];
					int sec = 10;
					CommandBuf[0] = (byte) 0x07;
					CommandBuf[1] = (byte) 0x06;
					CommandBuf[2] = (byte) sec;
					mBikeParaService.writeDataForCharacteristic(CommandBuf, mBikeParaService.GarvivexDataService, mBikeParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
					showToast(getApplicationContext(), sec + "秒设置完成", Toast.LENGTH_SHORT);
					break;

				case R.id.mon_btn_9:
					mBikeParaService.setAlarm(10);

					break;

				case R.id.mon_btn_delay:
					mBikeParaService.lightDelay();
					break;

				default:
					break;
			}
		}

	}

	/**
	 * EventBus delivers every posted String here on the main thread, but only between onResume and
	 * onPause while this activity is registered.
	 */
	public void onEventMainThread(String data) {
		ErrCodeTxv.setText(data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits error-code updates to the time the
		// screen is in the foreground.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		EventBus.getDefault().unregister(this);
	}
}
