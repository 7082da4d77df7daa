/*
 * Switches the vehicle between ECO (gear 0) and POWER (gear 1) through RikyInfoBtUtils and reports
 * whether the switch worked. The current gear is read once in onCreate. Each button sends a set
 * request, and its reply updates the label and two flags. The back button combines those flags
 * into the one boolean returned to the detail screen.
 */
package com.garvivex.newyadeatest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvivex.newyadeatest.utils.RikyInfoBtUtils;

/**
 * 模式设置
 */
public class CarModeActivity extends AppCompatActivity {

	private TextView currentMode;
	private Button ecoBtn;
	private Button powerBtn;
	private Button backBtn;
	/**
	 * Returned to the detail screen as the result of the mode setting; set once the vehicle
	 * confirms a mode, so leaving before any confirmed set reports no success.
	 */
	private boolean isCarModeSetSucceed = false;
	/**
	 * Cleared by any failed set reply and never set back, so one failure makes the returned result
	 * false even if a later set succeeds.
	 */
	private boolean noSetFailed = true;
	private boolean isP = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_mode);

		ecoBtn = (Button) findViewById(R.id.eco_btn);
		powerBtn = (Button) findViewById(R.id.power_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
		currentMode = (TextView) findViewById(R.id.current_mode_text);

		RikyInfoBtUtils.getGearParams(new RikyInfoBtUtils.GearListener() {
			@Override
			public void OnGearListener(int gear) {
				// A gear value other than 0 or 1 leaves the label as laid out.
				if (gear == 0) {
					currentMode.setText("ECO");
				} else if (gear == 1) {
					currentMode.setText("POWER");
				}
			}
		});

		ecoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RikyInfoBtUtils.setGearParams(0,new RikyInfoBtUtils.OnResultListener(){

					@Override
					public void onResult(boolean result) {

						if(!result){
							noSetFailed=false;
						}else{
							isCarModeSetSucceed = true;
							currentMode.setText("ECO");
						}
					}

				});
			}
		});

		powerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RikyInfoBtUtils.setGearParams(1,new RikyInfoBtUtils.OnResultListener(){

					@Override
					public void onResult(boolean result) {
						if(!result){
							noSetFailed=false;
						}else{
							isCarModeSetSucceed = true;
							currentMode.setText("POWER");
						}

					}

				});
			}
		});

		// For example, if ECO fails and then POWER succeeds, isCarModeSetSucceed is true and
		// noSetFailed is false, so false is returned.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//根据状态回传"是否模式设置成功"的参数给详情界面
				isCarModeSetSucceed = isCarModeSetSucceed && noSetFailed;
				Intent it = new Intent();
				it.putExtra("isCarModeSetSucceed", isCarModeSetSucceed);
				// DetectDetailActivity matches result code 21 against its request code 20.
				setResult(21, it);
				finish();
			}
		});
	}

}
