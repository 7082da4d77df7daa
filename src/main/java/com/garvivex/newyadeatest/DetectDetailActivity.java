/*
 * Each row pairs a text button with a status icon that switches to vehicle_status_ok once its step
 * succeeds. Find, lock, unlock, power on, power off and restart send a command directly through
 * RikyInfoBtUtils and mark their icon from the reply. State, mood light, sense light, self-check
 * and mode open child screens with startActivityForResult, and onActivityResult marks their icons
 * from the boolean each screen returns. Pressing back asks for confirmation, then disconnects
 * Bluetooth and closes the screen.
 */
package com.garvivex.newyadeatest;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivex.newyadeatest.support.GlobalContext;
import com.garvivex.newyadeatest.utils.RikyInfoBtUtils;

/**
 * 指令 对应演示界面
 */

public class DetectDetailActivity extends AppCompatActivity {
	String TAG = DetectDetailActivity.class.getSimpleName();
	private TextView findCar;
	private TextView fortify;
	private TextView cancelFortify;
	private TextView startCar;
	private TextView closeCar;
	private TextView carState;
	private TextView feelingLightSetting;
	private TextView senseLightSetting;
	private TextView selfCheck;
	private TextView carMode;
	private TextView reStartCar;
	/**
	 * Status icons for the rows above, in the same order. They are only ever set to
	 * vehicle_status_ok and never reset, so a later failure keeps an earlier mark.
	 */
	private ImageView findCarImg;
	private ImageView fortifyImg;
	private ImageView cancelFortifyImg;
	private ImageView startCarImg;
	private ImageView closeCarImg;
	private ImageView carStateImg;
	private ImageView feelingLightSettingImg;
	private ImageView senseLightSettingImg;
	private ImageView selfCheckImg;
	private ImageView carModeImg;
	private ImageView reStartCarImg;
	
	/**
	 * Time of the last accepted find-car click, on the elapsedRealtime clock. Only the find-car
	 * button uses it.
	 */
	private long mLastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_detail);

		findCar = (TextView) findViewById(R.id.find_car_btn);
		fortify = (TextView) findViewById(R.id.fortify_btn);
		cancelFortify = (TextView) findViewById(R.id.cancel_fortify_btn);
		startCar = (TextView) findViewById(R.id.start_car_btn);
		closeCar = (TextView) findViewById(R.id.close_car_btn);
		carState = (TextView) findViewById(R.id.car_state_btn);
		feelingLightSetting = (TextView) findViewById(R.id.feeling_light_setting_btn);
		senseLightSetting = (TextView) findViewById(R.id.sense_light_setting_btn);
		selfCheck = (TextView) findViewById(R.id.self_check_btn);
		carMode = (TextView) findViewById(R.id.car_mode_btn);
		reStartCar = (TextView) findViewById(R.id.restart_car_btn);

		findCarImg = (ImageView) findViewById(R.id.find_car_image);
		fortifyImg = (ImageView) findViewById(R.id.fortify_image);
		cancelFortifyImg = (ImageView) findViewById(R.id.cancel_fortify_image);
		startCarImg = (ImageView) findViewById(R.id.start_car_image);
		closeCarImg = (ImageView) findViewById(R.id.close_car_image);
		carStateImg = (ImageView) findViewById(R.id.car_state_image);
		feelingLightSettingImg = (ImageView) findViewById(R.id.feeling_light_setting_image);
		senseLightSettingImg = (ImageView) findViewById(R.id.sense_light_setting_image);
		selfCheckImg = (ImageView) findViewById(R.id.self_check_image);
		carModeImg = (ImageView) findViewById(R.id.car_mode_image);
		reStartCarImg = (ImageView) findViewById(R.id.restart_car_image);
		
		
		// A click within 2000 ms of the last accepted one is dropped. If a click is accepted at
		// 10000 ms, one at 11500 ms is ignored, and one at 12100 ms is accepted and becomes the
		// new reference. Because the field starts at 0, the first click is accepted once the clock
		// is past 2000 ms.
		findCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 防止按钮连续点击
				if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				
				RikyInfoBtUtils.find(new RikyInfoBtUtils.OnResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							findCarImg
									.setImageResource(R.drawable.vehicle_status_ok);
						} else {
							// Find-car is the only direct command that reports failure, with a
							// toast on the application context; the other commands just leave
							// their icon unchanged.
							Toast
									.makeText(GlobalContext.getGlobalContext(), "寻车失败！",
											Toast.LENGTH_LONG).show();
						}

					}
				});

			}

		});

		// Lock, unlock, power on, power off and restart have no click gate, so repeated taps send
		// repeated commands.
		fortify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RikyInfoBtUtils.lock(new RikyInfoBtUtils.OnResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							fortifyImg
									.setImageResource(R.drawable.vehicle_status_ok);
						}

					}
				});

			}
		});

		cancelFortify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RikyInfoBtUtils.unLock(new RikyInfoBtUtils.OnResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							cancelFortifyImg
									.setImageResource(R.drawable.vehicle_status_ok);
						}
					}
				});
			}
		});

		startCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RikyInfoBtUtils.powerOn(new RikyInfoBtUtils.OnResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							startCarImg
									.setImageResource(R.drawable.vehicle_status_ok);
						}

					}
				});
			}
		});

		closeCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				RikyInfoBtUtils.powerOff(new RikyInfoBtUtils.OnResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							closeCarImg
									.setImageResource(R.drawable.vehicle_status_ok);
						}
					}
				});
			}
		});

		reStartCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends the same powerOn call as the start button; only the icon it marks differs.
				RikyInfoBtUtils.powerOn(new RikyInfoBtUtils.OnResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							reStartCarImg
									.setImageResource(R.drawable.vehicle_status_ok);
						}
					}
				});
			}
		});

		// Each child screen is started with its own request code and answers with that code plus
		// one (10 to 11, 100 to 101, 1000 to 1001, 10000 to 10001, 20 to 21). onActivityResult
		// depends on these pairs.
		carState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(DetectDetailActivity.this, CarStateActivity.class);
				startActivityForResult(it, 10);

			}
		});

		feelingLightSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(DetectDetailActivity.this,
						FeelLightSetActivity.class);
				startActivityForResult(it, 100);
			}
		});

		senseLightSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(DetectDetailActivity.this,
						SenseLightSetActivity.class);
				startActivityForResult(it, 1000);
			}
		});

		selfCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(DetectDetailActivity.this,
						SelfCheckActivity.class);
				startActivityForResult(it, 10000);

			}
		});

		carMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(DetectDetailActivity.this, CarModeActivity.class);
				startActivityForResult(it, 20);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match before data is read. A child that closes without setResult comes
		// back with RESULT_CANCELED, which matches no pair, so its null data is never read. A
		// false result leaves the icon as it was.
		super.onActivityResult(requestCode, resultCode, data);

		// 在activity返回后根据各个界面的不同返回值刷新界面的显示
		// 车辆状态界面返回
		if (requestCode == 10 && resultCode == 11) {
			Boolean result_value = data.getBooleanExtra("isGetStateSucceed",
					false);
			if (result_value) {
				carStateImg.setImageResource(R.drawable.vehicle_status_ok);
			}
			// 心情灯设置界面返回
		} else if (requestCode == 100 && resultCode == 101) {
			Boolean result_value = data.getBooleanExtra("isLightSettingSucceed",
					false);
			if (result_value) {
				feelingLightSettingImg
						.setImageResource(R.drawable.vehicle_status_ok);
			}
			// 传感灯设置界面返回
		} else if (requestCode == 1000 && resultCode == 1001) {
			Boolean result_value = data.getBooleanExtra(
					"isSenseLightSetSucceed", false);
			if (result_value) {
				senseLightSettingImg
						.setImageResource(R.drawable.vehicle_status_ok);
			}
			// 自检界面返回
		} else if (requestCode == 10000 && resultCode == 10001) {
			Boolean result_value = data.getBooleanExtra("isSelfCheckOk", false);
			if (result_value) {
				selfCheckImg.setImageResource(R.drawable.vehicle_status_ok);
			}
			// 模式设置界面返回
		} else if (requestCode == 20 && resultCode == 21) {
			Boolean result_value = data.getBooleanExtra("isCarModeSetSucceed",
					false);
			if (result_value) {
				carModeImg.setImageResource(R.drawable.vehicle_status_ok);
			}

		}
	}

	/**
	 * A first back press (repeat count 0) opens the exit dialog instead of running
	 * super.onKeyDown. Held-key repeats are skipped, so holding the key does not stack dialogs.
	 * Every key, back or not, returns false without reaching super.onKeyDown.
	 */
	@Override
	// 重写按下返回键功能
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 判断返回键按下而且没有重复
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 弹出对话框
			dialog();
			return false;
		}
		return false;
	}

	/**
	 * On confirm, the dialog dismisses, calls disconnect only when a Bluetooth client is present,
	 * then finishes. Cancel only dismisses and keeps the connection.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("退出后将断开蓝牙，确认退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 点击了“确定”文字说明退出程序
				dialog.dismiss();
				if (RikyInfoBtUtils.getGarvivexRkBluetoothClient() != null) {
					RikyInfoBtUtils.disconnect();
				}
				finish();
			}
		});
		
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击“取消”取消对话框显示
						dialog.dismiss();
					}
				});
		// 创建对话框
		builder.create().show();
	}

}
