/*
 * Lets the user pick a 24-hour time and sends it to the Bluetooth device as a four-byte command,
 * using the service instance held by MainActivity. The picker's listener stores each change in the
 * hour and minute fields, and the button click packs those fields into the command. A local
 * broadcast receiver is registered in onCreate and unregistered in onDestroy. While registered, it
 * shows a toast whenever the disconnect action arrives.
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.garvivex.newyadeatest.MainActivity;
import com.garvivex.newyadeatest.R;

public class ShiJianParaSettingActivity extends Activity {
    private TimePicker timePicker;
    private Button SetBtn;
    private int TimeOfHour, TimeOfMinute;
    private BleService mParaService = null;
    /**
     * Static, so a single Toast is reused across calls and across activity instances; showToast
     * swaps its text instead of queuing a new toast each time.
     */
    private static Toast mToast;
    private final BroadcastReceiver StatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The filter built in makeValueUpdateIntentFilter admits only this action, so this
            // branch is the one every delivered broadcast reaches.
            if (action.equals("ACTION_UART_DISCONNECT_MSG_RECEIVED")) {
                // The toast is posted through runOnUiThread so it is shown from the activity's UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShiJianParaSettingActivity.showToast(context, "设备已断开，请重新连接!", Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shijian);
        SetBtn = (Button) findViewById(R.id.button1);
        broadcast_init();
        // The reference is read once at creation, so a later change to MainActivity.mService is
        // not seen by this activity.
        mParaService = MainActivity.mService;
        timePicker = (TimePicker) findViewById(R.id.timePicker1);//初始化TimePicker
        timePicker.setIs24HourView(true);
        // Seeding from the picker's initial values means pressing the button without touching the
        // picker still sends the displayed time.
        TimeOfHour = timePicker.getCurrentHour();
        TimeOfMinute = timePicker.getCurrentMinute();
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {  //为TimePicker指定监听器

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                TimeOfHour = hourOfDay;
                TimeOfMinute = minute;
            }
        });

        SetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeTimePara();
            }
        });
    }

    private void writeTimePara(){
        // Two fixed leading bytes followed by hour (0-23) and minute (0-59), each of which fits in
        // one byte; for example, 14:30 gives {0x07, 0x05, 14, 30}.
        byte[] CommandBuf = new byte[]{0x07, 0x05,(byte)TimeOfHour,(byte) TimeOfMinute};
        // The bytes go to the write characteristic of the service's data service.
        mParaService.writeDataForCharacteristic(CommandBuf,mParaService.GarvivexDataService,mParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver added in broadcast_init, so disconnect broadcasts stop reaching
        // this activity once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(StatusChangeReceiver);
    }

    private void broadcast_init(){
        /* 注册广播接口 */
        LocalBroadcastManager.getInstance(this).registerReceiver(StatusChangeReceiver, makeValueUpdateIntentFilter());
    }

    private static IntentFilter makeValueUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("ACTION_UART_DISCONNECT_MSG_RECEIVED");
        return intentFilter;
    }

    /**
     * The context and duration are used only when the shared toast is first created; later calls
     * change only the text before showing it again.
     */
    public static void showToast(Context context, String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }
}
