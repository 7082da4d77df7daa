/*
 * Pushes a light schedule of start, end and delay, plus a colour, to the vehicle through
 * RikyInfoBtUtils.setLightCustParams. One write goes out from onCreate with the values the layout
 * starts with, another goes out on each setting tap, and restore sends fixed values. Replies
 * arrive on a callback that may record success in a field shared by all pending writes. Only the
 * callback of a write started after a restore tap sets the result and finishes the screen.
 */
package com.garvivex.newyadeatest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvivex.newyadeatest.utils.LightSettingUtils;
import com.garvivex.newyadeatest.utils.RikyInfoBtUtils;

public class SenseLightSetActivity extends AppCompatActivity {
    private Button restore;
    private Button setting;
    private TextView startTime;
    private TextView endTime;
    private EditText delayTime;
    /**
     * Only a restore tap clears it. Any successful reply turns it true, and a failed reply never
     * clears it.
     */
    private boolean isSenseLightSetSucceed = false;
    /** Set by restore: the screen returns once the vehicle answers the restore write. */
    private boolean isRestoring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sense_light_set);
        restore = (Button) findViewById(R.id.restore_btn);
        setting = (Button) findViewById(R.id.setting_btn);
        startTime = (TextView) findViewById(R.id.light_start_time_text);
        endTime = (TextView) findViewById(R.id.light_close_time_text);
        delayTime = (EditText) findViewById(R.id.light_delay_close_text);
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore writes the fixed values 1, 2 and 0; the result extra carries that write's
                // outcome alone.
                isSenseLightSetSucceed = false;
                isRestoring = true;
                setSmartLightTime(1, 2, 0);
            }
        });

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty delay field is sent as 0; the start and end fields get no such default.
                setSmartLightTime(Integer.valueOf(startTime.getText().toString()), Integer.valueOf(endTime.getText().toString()),
                        delayTime.getText().toString().equals("") ? 0 : Integer.valueOf(delayTime.getText().toString()));
            }
        });

        // Sends the layout's starting values as soon as the screen opens, before any tap.
        setSmartLightTime(Integer.valueOf(startTime.getText().toString()), Integer.valueOf(endTime.getText().toString()),
                delayTime.getText().toString().equals("") ? 0 : Integer.valueOf(delayTime.getText().toString()));
    }


    public void setSmartLightTime(int begin, int end, int delay) {
        // Writes into the shared RikyInfoBtUtils.mLightParameter object, so its fields change for
        // every other reader too.
        RikyInfoBtUtils.LightParameter lightParameter = RikyInfoBtUtils.mLightParameter;
        if (lightParameter == null) {
            lightParameter = new RikyInfoBtUtils.LightParameter();
        }
        if (lightParameter != null) {
            // The colour does not come from this screen's fields; every write carries whatever
            // LightSettingUtils reports at that moment.
            lightParameter.color = LightSettingUtils.getLastSelectedEmotionColor();
            lightParameter.start = begin;
            lightParameter.end = end;
            lightParameter.delay = delay;
            // Copied per call, so replies to writes sent before a restore tap never close the
            // screen.
            final boolean restoring = isRestoring;
            RikyInfoBtUtils.setLightCustParams(lightParameter, new RikyInfoBtUtils.OnResultListener() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        isSenseLightSetSucceed = true;
                    }
                    if (restoring) {
                        Intent intent = new Intent();
                        intent.setClass(SenseLightSetActivity.this, DetectDetailActivity.class);//设置跳转的activity
                        intent.putExtra("isSenseLightSetSucceed", isSenseLightSetSucceed);
                        // The caller gets result code 1001 and reads the boolean extra under the
                        // same key as the field name.
                        setResult(1001, intent);
                        finish();
                    }
                }
            });
        }

    }
}
