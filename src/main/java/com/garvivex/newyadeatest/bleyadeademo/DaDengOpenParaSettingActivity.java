/*
 * Sends a time chosen on a 24-hour picker to the connected device as the four-byte command 0x07
 * 0x07 hour minute; it differs from the closing-time screen only in that second byte and the
 * layout. The write goes through MainActivity.mService, and no reply is handled here. A disconnect
 * broadcast, listened for between onCreate and onDestroy, shows a toast.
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

public class DaDengOpenParaSettingActivity extends Activity {

    /**
     * Taken from MainActivity.mService in onCreate and not checked; writeTimePara dereferences it
     * on each tap.
     */
    private BleService mParaService = null;
    private static Toast mToast = null;
    private Button SetBtn;
    private TimePicker timePicker;
    private int TimeOfHour;
    private int TimeOfMinute;
    /********************* BroadcastReceiver ***************************************/
    private final BroadcastReceiver StatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only this action is in the filter, so every delivered intent takes this branch.
            if (action.equals("ACTION_UART_DISCONNECT_MSG_RECEIVED")) {
                DaDengOpenParaSettingActivity.this.runOnUiThread(new Runnable() {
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
        setContentView(R.layout.activity_dadeng_open);
        SetBtn = (Button) findViewById(R.id.button1);
        broadcast_init();
        mParaService = MainActivity.mService;
        timePicker = (TimePicker) findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(true);
        // Starting values come from the picker and are kept current by the listener below, so the
        // last time shown is what gets sent.
        TimeOfHour = timePicker.getCurrentHour();
        TimeOfMinute = timePicker.getCurrentMinute();
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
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

    private void writeTimePara() {
        byte[] CommandBuf = new byte[4];
        CommandBuf[0] = 0x07;
        CommandBuf[1] = 0x07;
        // The cast keeps values from 0 to 23 and 0 to 59 as they are, so 06:45 is sent as 0x07
        // 0x07 0x06 0x2D.
        CommandBuf[2] = (byte) TimeOfHour;
        CommandBuf[3] = (byte) TimeOfMinute;
        mParaService.writeDataForCharacteristic(CommandBuf, mParaService.GarvivexDataService,
                mParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with broadcast_init; without it the receiver would stay registered after the
        // screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(StatusChangeReceiver);
    }

    /**
     * Registered with the local broadcast manager, so only broadcasts sent inside this app reach
     * it.
     */
    private void broadcast_init() {
        LocalBroadcastManager.getInstance(this).registerReceiver(StatusChangeReceiver,
                makeValueUpdateIntentFilter());
    }

    private static IntentFilter makeValueUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UART_DISCONNECT_MSG_RECEIVED");
        return intentFilter;
    }

    /**
     * Reuses one static toast: the first call sets its context and duration, and later calls only
     * swap the text.
     */
    public static void showToast(Context context, String message, int length) {
        if (mToast == null) {
            mToast = Toast.makeText(context, message, length);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

}
