/*
 * Shows the vehicle's charge percentage and total mileage read through RikyInfoBtUtils, and tells
 * the detail screen whether a read succeeded. The read starts in onStart, so it runs again each
 * time the screen becomes visible. Its callbacks set the flag that the back button returns.
 */
package com.garvivex.newyadeatest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvivex.newyadeatest.utils.RikyInfoBtUtils;

/**
 * 车辆状态
 */
public class CarStateActivity extends AppCompatActivity {

	private Button back;
	private TextView powerText;
	private TextView mileageText;
	private int power;
	private int mileage;
	/**
	 * Stays false until a non-null status arrives; a later failure sets it back to false.
	 */
	private boolean isGetStateSucceed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_state);
		back = (Button) findViewById(R.id.back_btn);
		powerText = (TextView) findViewById(R.id.power_text);
		mileageText = (TextView) findViewById(R.id.mileage_text);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                   //传回"车辆状态数据获取是否成功"的状态标识
				Intent it = new Intent();
				it.putExtra("isGetStateSucceed", isGetStateSucceed);
				// DetectDetailActivity matches result code 11 against its request code 10.
				setResult(11, it);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		fetchVehicleStatusByBle();
	}

	private void fetchVehicleStatusByBle() {

		RikyInfoBtUtils.getVehicleStatus(new RikyInfoBtUtils.OnVehicleStatusListener() {
			@Override
			public void onSuccess(VehicleStatus vehicleStatus) {
                // A null status is neither shown nor counted, so the flag keeps its previous
                // value.
                if(vehicleStatus!=null){
					power = vehicleStatus.getPercentageOfCharge();
					mileage = vehicleStatus.getTotalMileage();
					powerText.setText(String.valueOf(power));
					mileageText.setText(String.valueOf(mileage));
					isGetStateSucceed = true;
				}
			}

			@Override
			public void onFail(Throwable throwable) {
				Toast.makeText(CarStateActivity.this, "车辆状态数据获取失败",
						Toast.LENGTH_LONG).show();
				isGetStateSucceed = false;

			}
		});
	}

}
