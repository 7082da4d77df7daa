/*
 * Lets the user pick an emotion-light colour, either one of four preset resource colours or a
 * restore orange, and sends it through LightSettingUtils. Every choice goes through setColor,
 * which adjusts the colour, stores it and sends the request. Each reply shows a toast and may
 * clear the success flag. Only replies to requests made once restore has been pressed return the
 * flag to the detail screen and close it.
 */
package com.garvivex.newyadeatest;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garvivex.newyadeatest.support.GlobalContext;
import com.garvivex.newyadeatest.utils.LightSettingUtils;

/**
 * 心情灯设置
 */
public class FeelLightSetActivity extends AppCompatActivity {

	private Button restore;
	private ImageButton firstLight;
	private ImageButton secondLight;
	private ImageButton thirdLight;
	private ImageButton forthLight;
	/**
	 * Starts true and is only ever cleared by a failure reply; restore returns it once the vehicle
	 * has answered the restore color.
	 */
	private boolean isLightSettingSucceed = true;
	/** Set by restore: the screen returns once the vehicle answers the restore colour. */
	private boolean isRestoring = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feel_light_set);
		restore = (Button) findViewById(R.id.restore_btn);
		firstLight = (ImageButton) findViewById(R.id.first_light);
		secondLight = (ImageButton) findViewById(R.id.second_light);
		thirdLight = (ImageButton) findViewById(R.id.third_light);
		forthLight = (ImageButton) findViewById(R.id.forth_light);

		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//重新设置为橙色
				int color=Color.argb(0, 255, 110, 0);
				// The result is returned once the vehicle answers the restore color, so a failed
				// restore clears the flag that is returned.
				isRestoring = true;
				setColor(color);
			}
		});

		firstLight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setColor(GlobalContext.getGlobalContext().getResources().getColor(R.color.yellow));		 
			}
		});

		secondLight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setColor(GlobalContext.getGlobalContext().getResources().getColor(R.color.green));
			}
		});

		thirdLight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setColor(GlobalContext.getGlobalContext().getResources()
						.getColor(R.color.blue));
			}
		});

		forthLight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setColor(GlobalContext.getGlobalContext().getResources().getColor(R.color.white));
			}
		});

	}

	/**
	 * Rebuilds the colour with alpha 0 and snaps reds to the restore orange. Any colour with red
	 * 255 and green and blue below 100 becomes 255,110,0, so 255,0,0 is sent as 255,110,0, while
	 * the orange itself passes unchanged because its green is 110. The blue >= 0 test always
	 * holds, since Color.blue returns 0 to 255.
	 */
	private void setColor(int color) {
		int red=Color.red(color);
		int green=Color.green(color);
		int blue=Color.blue(color);


		if (red==255 && green <100 && blue >=0 && blue <100) {
			red=255;
			green=110;
			blue=0;
		}
		color=Color.argb(0, red, green, blue);

		// The colour is stored before setEmotionLight is called, which receives only the listener.
		LightSettingUtils.setLastSelectedEmotionColor(color);
		// Captured when the request is sent. If yellow is tapped and then restore, the yellow
		// reply does not close the screen but the restore reply does.
		final boolean restoring = isRestoring;
		LightSettingUtils.setEmotionLight(new LightSettingUtils.OnEmotionLightSettingListener() {
			@Override
			public void onResult(int result) {
				// 0 means success, while 1 and 2 both count as failure; any other value shows
				// nothing and keeps the flag.
				switch (result) {
					case 0:
						Toast.makeText(FeelLightSetActivity.this,
								"心情灯设置成功", Toast.LENGTH_SHORT)
								.show();
						break;
					case 1:
						Toast.makeText(FeelLightSetActivity.this,
								"心情灯设置失败", Toast.LENGTH_SHORT)
								.show();
						isLightSettingSucceed = false;
						break;
					case 2:
						Toast.makeText(FeelLightSetActivity.this,
								"心情灯设置失败", Toast.LENGTH_SHORT)
								.show();
						isLightSettingSucceed = false;
						break;
					default:
						break;
				}
				if (restoring) {
					//回传"心情灯设置是否成功"给详情界面
					Intent it = new Intent();
					it.putExtra("isLightSettingSucceed", isLightSettingSucceed);
					// DetectDetailActivity matches result code 101 against its request code 100.
					setResult(101, it);
					finish();
				}
			}


		});
	}

}
