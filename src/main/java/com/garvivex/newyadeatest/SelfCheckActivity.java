/*
 * Self-check screen that reads the vehicle's fault report over Bluetooth each time it starts. For
 * each of seven component groups it shows either an OK image or the fault names joined by commas.
 * RikyInfoBtUtils.getFault delivers the fault to a listener, which passes it to FaultMapping and
 * then reads the total price and the per-group lists from DeviceFaultModel. A total above zero
 * marks the check as failed and fills in the groups; otherwise all seven show OK. The OK button
 * returns isSelfCheckOk to the caller under result code 10001 and closes the screen.
 */
package com.garvivex.newyadeatest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatec.ble.toolbox.protocol.model.GarvivexFault;
import com.garvivex.newyadeatest.model.DeviceFaultModel;
import com.garvivex.newyadeatest.model.FaultMapping;
import com.garvivex.newyadeatest.utils.RikyInfoBtUtils;

import java.util.List;

public class SelfCheckActivity extends AppCompatActivity {
    private ImageView motorImage,driverImage,illuminationImage,signalImage,batteryImage,communicationImage,otherImage;
    private TextView motorError,driverError,illuminationError,signalError,batteryError,communicationError,otherError;
    private Button okBtn;
    /**
     * mIsOk and mIsChecked are reset at the start of every check; mIsOk turns false when the
     * faults carry a positive total price.
     */
    private boolean mIsOk = true;
    private float mFaultPrice = 0;
    private boolean mIsChecked = false;
    /**
     * Starts false and becomes true only after a check whose total price is not above zero, so
     * leaving before any result reports a failed check.
     */
    private boolean isSelfCheckOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_check);
        initView();
    }

    private void initView() {
        motorImage = (ImageView) findViewById(R.id.motor_image);
        driverImage = (ImageView) findViewById(R.id.driver_image);
        illuminationImage = (ImageView) findViewById(R.id.illumination_image);
        signalImage = (ImageView) findViewById(R.id.signal_image);
        batteryImage = (ImageView) findViewById(R.id.battery_image);
        communicationImage = (ImageView) findViewById(R.id.communication_image);
        otherImage = (ImageView) findViewById(R.id.other_image);
        motorError = (TextView) findViewById(R.id.motor_error);
        driverError = (TextView) findViewById(R.id.driver_error);
        illuminationError = (TextView) findViewById(R.id.illumination_error);
        signalError = (TextView) findViewById(R.id.signal_error);
        batteryError = (TextView) findViewById(R.id.battery_error);
        communicationError = (TextView) findViewById(R.id.communication_error);
        otherError = (TextView) findViewById(R.id.other_error);
        okBtn = (Button) findViewById(R.id.ok_btn);
        // The result carries whatever the latest completed check decided, even while a newer check
        // is still pending.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isSelfCheckOk",isSelfCheckOk);
                setResult(10001,intent);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on first launch and on every return to the foreground, so the device is
        // checked again each time the screen becomes visible.
        startCheckDevice();
    }

    private void startCheckDevice() {
        mIsOk = true;
        mIsChecked = false;
        RikyInfoBtUtils.getFault(new RikyInfoBtUtils.OnFaultResultListener() {
            @Override
            public void onSuccess(GarvivexFault fault) {
                // DeviceFaultModel's total and lists are read only after this fault has been
                // passed to FaultMapping.mapping.
                FaultMapping.mapping(fault);

                mFaultPrice = DeviceFaultModel.getTotalPrice();
                // Float.compare treats NaN as greater than every number, so a NaN total also
                // counts as faulty; a total of 0 or below takes the all-OK path.
                if (Float.compare(mFaultPrice, 0) > 0) {
                    mIsOk = false;

                    List<String> mFaultListEngine = DeviceFaultModel.getFaultList(DeviceFaultModel.mFaultListEngine);
                    List<String> mFaultListController = DeviceFaultModel.getFaultList(DeviceFaultModel.mFaultListController);
                    List<String> mFaultListLight = DeviceFaultModel.getFaultList(DeviceFaultModel.mFaultListLight);
                    List<String> mFaultListSignal = DeviceFaultModel.getFaultList(DeviceFaultModel.mFaultListSignal);
                    List<String> mFaultListBattery = DeviceFaultModel.getFaultList(DeviceFaultModel.mFaultListBattery);
                    List<String> mFaultListCOM = DeviceFaultModel.getFaultList(DeviceFaultModel.mFaultListCOM);
                    List<String> mFaultListOther = DeviceFaultModel.getFaultList(DeviceFaultModel.mFaultListOther);
                    // A group with no faults gets the OK image; a group with faults makes its
                    // error label visible and fills it with the joined names, for example two
                    // entries shown as one line with a comma between them.
                    if(mFaultListEngine.size() == 0){
                        motorImage.setImageResource(R.drawable.vehicle_status_ok);
                    }else{
                        motorError.setVisibility(View.VISIBLE);
                        motorError.setText(listToString(mFaultListEngine));
                    }
                    if(mFaultListController.size() == 0){
                        driverImage.setImageResource(R.drawable.vehicle_status_ok);
                    }else{
                        driverError.setVisibility(View.VISIBLE);
                        driverError.setText(listToString(mFaultListController));
                    }
                    if(mFaultListLight.size() == 0){
                        illuminationImage.setImageResource(R.drawable.vehicle_status_ok);
                    }else{
                        illuminationError.setVisibility(View.VISIBLE);
                        illuminationError.setText(listToString(mFaultListLight));
                    }
                    if(mFaultListSignal.size() == 0){
                        signalImage.setImageResource(R.drawable.vehicle_status_ok);
                    }else{
                        signalError.setVisibility(View.VISIBLE);
                        signalError.setText(listToString(mFaultListSignal));
                    }
                    if(mFaultListBattery.size() == 0){
                        batteryImage.setImageResource(R.drawable.vehicle_status_ok);
                    }else{
                        batteryError.setVisibility(View.VISIBLE);
                        batteryError.setText(listToString(mFaultListBattery));
                    }
                    if(mFaultListCOM.size() == 0){
                        communicationImage.setImageResource(R.drawable.vehicle_status_ok);
                    }else{
                        communicationError.setVisibility(View.VISIBLE);
                        communicationError.setText(listToString(mFaultListCOM));
                    }
                    if(mFaultListOther.size() == 0){
                        otherImage.setImageResource(R.drawable.vehicle_status_ok);
                    }else{
                        otherError.setVisibility(View.VISIBLE);
                        otherError.setText(listToString(mFaultListOther));
                    }
                    // Returns so the all-OK block below, which sets every image to OK, is skipped.
                    isSelfCheckOk = false;
                    return;
                }
                motorImage.setImageResource(R.drawable.vehicle_status_ok);
                driverImage.setImageResource(R.drawable.vehicle_status_ok);
                illuminationImage.setImageResource(R.drawable.vehicle_status_ok);
                signalImage.setImageResource(R.drawable.vehicle_status_ok);
                batteryImage.setImageResource(R.drawable.vehicle_status_ok);
                communicationImage.setImageResource(R.drawable.vehicle_status_ok);
                otherImage.setImageResource(R.drawable.vehicle_status_ok);
                isSelfCheckOk = true;
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }
    /**
     * Joins with commas and no spaces: null gives null, an empty list gives an empty string, and
     * x, y, z gives x,y,z.
     */
    public String listToString(List<String> stringList) {
        if (stringList == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (String string : stringList) {
            // The flag suppresses the comma only before the first element.
            if (flag) {
                result.append(",");
            } else {
                flag = true;
            }
            result.append(string);
        }
        return result.toString();
    }
}
