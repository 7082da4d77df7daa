/*
 * Sends a delay in seconds, typed into a text field, to the connected device as the three-byte
 * command 0x07 0x06 value, using the BLE service taken from MainActivity.mService. An empty field
 * shows a toast and sends nothing. Disconnect broadcasts received while the screen exists also
 * show a toast.
 */
package com.garvivex.newyadeatest.bleyadeademo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvivex.newyadeatest.MainActivity;
import com.garvivex.newyadeatest.R;

public class DaDengParaSettingActivity extends Activity {

	private BleService mParaService = null;
	/**
	 * Static and shared by all instances; showToast fixes its context and duration on first use
	 * and changes only the text afterwards.
	 */
	private static Toast mToast = null;
	private Button SetBtn;
	private EditText secondEdt;
	/********************* BroadcastReceiver ***************************************/
	private final BroadcastReceiver StatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("ACTION_UART_DISCONNECT_MSG_RECEIVED")) {
				// Runs the toast on the UI thread, whichever thread delivers the broadcast.
				DaDengParaSettingActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						showToast(context, "设备已断开，请重新连接!", Toast.LENGTH_SHORT);
					}
				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dadeng_delay);
		SetBtn = (Button)findViewById(R.id.button1);
		secondEdt = (EditText)findViewById(R.id.editText1);
		broadcast_init();
		mParaService = MainActivity.mService;

		SetBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				writeDelaySeconds();
			}
		});
	}

	private void writeDelaySeconds() {
		byte[] CommandBuf = new byte[3];
		String strSecVal = secondEdt.getText().toString();
		
		// Checked first because Integer.valueOf cannot parse an empty string.
		if(strSecVal.equals("")){
			showToast(getApplicationContext(), "请填写时间参数值！", Toast.LENGTH_SHORT);
			return;
		}
		
		int second = Integer.valueOf(strSecVal,10);

		CommandBuf[0] = 0x07;
		CommandBuf[1] = 0x06;
		// Only the low eight bits are sent: 30 goes out as 0x1E, 200 as 0xC8, and 300 wraps to
		// 0x2C.
		CommandBuf[2] = (byte)second;
		
		// Nothing waits for or checks the device's answer, and the screen stays open after the
		// write.
		mParaService.writeDataForCharacteristic(CommandBuf, mParaService.GarvivexDataService,
				mParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(StatusChangeReceiver);
	}

	private void broadcast_init() {
		// The receiver is registered in onCreate and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(StatusChangeReceiver,
				makeValueUpdateIntentFilter());
	}

	private static IntentFilter makeValueUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_UART_DISCONNECT_MSG_RECEIVED");
		return intentFilter;
	}

	public static void showToast(Context context, String message, int length) {
		if (mToast == null) {
			mToast = Toast.makeText(context, message, length);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

}
