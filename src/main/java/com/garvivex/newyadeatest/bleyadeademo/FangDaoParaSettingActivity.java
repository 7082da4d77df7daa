/*
 * Shows fifteen anti-theft and vehicle commands in a single-choice list. A tap turns the list
 * position into the third byte of a fixed-prefix BLE command, writes it through the BleService
 * taken from MainActivity, and closes the screen. A receiver registered in onCreate and removed in
 * onDestroy shows a shared toast if the device disconnects while the list is open.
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

public class FangDaoParaSettingActivity extends ListActivity {
    ListView lstView;
    /**
     * Each index from 0 to 13 is sent as that index plus 1, and the last entry, index 14, is sent
     * as 0xff. Inserting or reordering entries therefore shifts every code that is sent.
     */
    String[] settingItems = {"设防（中）","撤防（中）","寻车","免钥匙启动","防盗报警（短）","防盗报警（长）","自学习（音/中）",
    		                 "开蓝牙配对","开启坐垫","里程清零","来电提醒","短信提醒","启动自检","免钥匙关闭","无操作"};
    
    private BleService mParaService = null;
    private static Toast mToast; 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        broadcast_init();
        mParaService = MainActivity.mService;
        lstView = getListView();
        lstView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lstView.setTextFilterEnabled(true);        
        setListAdapter(new ArrayAdapter<String>(this,   android.R.layout.simple_list_item_checked, settingItems));
 
    }

    public void onListItemClick( ListView parent, View view, int position, long id){       
    	   	
    	// For example, tapping 寻车 (position 2) builds {0x07, 0x01, 0x03}, and position 13 builds a
    	// last byte of 0x0e.
    	byte[] CommandBuf = { (byte) 0x07, (byte) 0x01, (byte) (position + 1)};
    	
    	//write setting_flag
    	if(position == 14)
    		CommandBuf[2] = (byte) 0xff;// 无操作
  
    	// The service must already be set in MainActivity, because it is used without a check.
    	mParaService.writeDataForCharacteristic(CommandBuf, mParaService.GarvivexDataService,
                mParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
		// The screen closes after a single write, so each visit sends one command.
		finish();
    
    }
    
    /**
     * This receiver is live only between onCreate and onDestroy. runOnUiThread keeps the toast on
     * the UI thread.
     */
    private final BroadcastReceiver StatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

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
     * The toast is created once per class and then reused, so repeated messages replace each other
     * instead of stacking. After the first call, the duration argument is ignored.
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
