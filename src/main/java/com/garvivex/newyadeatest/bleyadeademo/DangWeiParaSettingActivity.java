/*
 * Shows four gear choices in the ListActivity's built-in list. On a tap, it sends the three-byte
 * command 0x07 0x04 value to the connected device and closes. The value is the row position plus
 * one, except for the last row, which sends 0xFF. A disconnect broadcast, listened for until
 * onDestroy, shows a toast.
 */
package com.garvivex.newyadeatest.bleyadeademo;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garvivex.newyadeatest.MainActivity;

public class DangWeiParaSettingActivity extends ListActivity {

	private BleService mParaService = null;
	private static Toast mToast = null;
	ListView lstView;
	/**
	 * Row order fixes the value sent: rows 0 to 2 send 1 to 3, and row 3 sends 0xFF.
	 */
	String[] settingItems = {"低速档", "中速档", "高速档", "无操作"};
	/********************* BroadcastReceiver ***************************************/
	private final BroadcastReceiver StatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("ACTION_UART_DISCONNECT_MSG_RECEIVED")) {
				DangWeiParaSettingActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						showToast(context, "设备已断开，请重新连接!", Toast.LENGTH_SHORT);
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcast_init();
		// Taken from MainActivity. A tap dereferences it directly, so it must be set before any
		// row is chosen.
		mParaService = MainActivity.mService;

		lstView = getListView();
		// Single choice with checked rows marks the tapped item, though the screen closes right
		// after the tap.
		lstView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lstView.setTextFilterEnabled(true);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, settingItems);

		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		byte[] CommandBuf = new byte[3];

		int gear = position + 1;
		
		CommandBuf[0] = 0x07;
		CommandBuf[1] = 0x04; //档位设置子协议为0x04
		CommandBuf[2] = (byte)gear;
		// The last row overrides gear 4 with 0xFF.
		if (position == 3) CommandBuf[2] = (byte) 0xFF;
				
		mParaService.writeDataForCharacteristic(CommandBuf, mParaService.GarvivexDataService,
                mParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
		
		// Closes at once, without waiting for the device's answer.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(StatusChangeReceiver);
	}

	private void broadcast_init() {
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
