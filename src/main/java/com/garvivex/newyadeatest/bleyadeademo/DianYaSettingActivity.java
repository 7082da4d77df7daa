/*
 * Lets the user pick a battery voltage from a single-choice list, sends that choice to the device
 * as a three-byte BLE command, and then closes. onCreate registers a local-broadcast receiver and
 * takes the BleService held by MainActivity. onListItemClick builds and writes the command, and
 * onDestroy removes the receiver. While the screen is open, a disconnect broadcast shows a reused
 * toast.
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

public class DianYaSettingActivity extends ListActivity {
   
    ListView lstView;
    /**
     * The order of this list matters: onListItemClick maps positions 0 to 3 to the command byte,
     * so reordering entries changes what is written.
     */
    String[] settingItems = {"48V","60V","72V","无操作"};
    
    private BleService mParaService = null;
    private static Toast mToast; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        broadcast_init();
        // This is read from MainActivity's static field, so it must already be set before this
        // screen opens, because every click calls it.
        mParaService = MainActivity.mService;
        lstView = getListView();
        lstView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lstView.setTextFilterEnabled(true);        
        setListAdapter(new ArrayAdapter<String>(this,   android.R.layout.simple_list_item_checked, settingItems));
 
    }

    public void onListItemClick( ListView parent, View view, int position, long id){       
    	   	
    	// The command has a fixed two-byte prefix, and byte 2 carries the selected option.
    	byte[] CommandBuf = new byte[3]; 	  
    	CommandBuf[0] = (byte) 0x07;
    	CommandBuf[1] = (byte) 0x03;
    	//write batt_mode
    	switch(position)
    	{
    		// The voltage bytes equal their voltage in hex: 0x30 = 48, 0x3c = 60 and 0x48 = 72.
    		case 0:CommandBuf[2] = (byte) 0x30; break;//48V
    		case 1:CommandBuf[2] = (byte) 0x3c; break;//60V
    		case 2:CommandBuf[2] = (byte) 0x48; break;//72V
    		case 3:CommandBuf[2] = (byte) 0xff; break;//无操作
    		default: break;
    		
    	}
    	
    	mParaService.writeDataForCharacteristic(CommandBuf, mParaService.GarvivexDataService,
                mParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
		// The screen closes right after the write, so each visit sends at most one command.
		finish();
    
    }
    
    private final BroadcastReceiver StatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

            // The filter only registers this action, so it is the only one that arrives here.
            if (intent.getAction().equals("ACTION_UART_DISCONNECT_MSG_RECEIVED")) { 
            	
            	runOnUiThread(new Runnable() {
            	    public void run() {
                showToast(context, "设备已断开，请重新连接!", Toast.LENGTH_SHORT);
                   	       }
            	});
            }
        } 
    };

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(StatusChangeReceiver);
    }

    private void broadcast_init(){
        LocalBroadcastManager.getInstance(this).registerReceiver(StatusChangeReceiver, makeValueUpdateIntentFilter());
    }
    
    private static IntentFilter makeValueUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_UART_DISCONNECT_MSG_RECEIVED");
        return intentFilter;
    }
    
    /**
     * One static toast is shared by the class. The first call creates it with the given context
     * and duration, and later calls only replace its text, so their duration argument has no
     * effect.
     */
    public static void showToast(Context context, String text, int duration) {
        if (null == mToast) {
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }
}
