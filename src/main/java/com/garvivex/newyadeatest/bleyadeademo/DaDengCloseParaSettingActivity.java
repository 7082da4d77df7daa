/*
 * Lets the user pick a time on a 24-hour picker and sends it to the connected device as the
 * four-byte command 0x07 0x08 hour minute. The BLE service comes from MainActivity.mService, and
 * writes go to its data write characteristic with no reply handled here. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, shows a toast when the disconnect
 * action arrives.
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

public class DaDengCloseParaSettingActivity extends Activity {

    /**
     * Borrowed from MainActivity in onCreate. It must be non-null by the time set is tapped, since
     * writeTimePara calls it directly.
     */
    private BleService mParaService = null;
    /**
     * Static, so all instances share one toast, and a new message replaces the text of the one on
     * screen.
     */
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

            if (action.equals("ACTION_UART_DISCONNECT_MSG_RECEIVED")) {
                // Posts the toast to the UI thread, whatever thread delivered the broadcast.
                DaDengCloseParaSettingActivity.this.runOnUiThread(new Runnable() {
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
        setContentView(R.layout.activity_dadeng_close);
        SetBtn = (Button) findViewById(R.id.button1);
        broadcast_init();
        mParaService = MainActivity.mService;
        timePicker = (TimePicker) findViewById(R.id.timePicker1);
        timePicker.setIs24HourView(true);
        // Seeded from the picker so that tapping set without touching it still sends the time
        // shown.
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
        CommandBuf[1] = 0x08;
        // Hours 0 to 23 and minutes 0 to 59 fit a byte unchanged, so 18:30 goes out as 0x07 0x08
        // 0x12 0x1E.
        CommandBuf[2] = (byte) TimeOfHour;
        CommandBuf[3] = (byte) TimeOfMinute;
        mParaService.writeDataForCharacteristic(CommandBuf, mParaService.GarvivexDataService,
                mParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(StatusChangeReceiver);
    }

    private void broadcast_init() {
        // The receiver is registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(StatusChangeReceiver,
                makeValueUpdateIntentFilter());
    }

    private static IntentFilter makeValueUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UART_DISCONNECT_MSG_RECEIVED");
        return intentFilter;
    }

    public static void showToast(Context context, String message, int length) {
        // The first call fixes the toast's context and duration. Later calls only set new text, so
        // their length argument is ignored.
        if (mToast == null) {
            mToast = Toast.makeText(context, message, length);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

}
