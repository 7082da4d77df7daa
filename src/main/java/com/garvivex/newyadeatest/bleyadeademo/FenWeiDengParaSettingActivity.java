/*
 * Sets the device's ambient light to one of three preset colours chosen by button. Each button
 * looks up its colour resource and hands it to setColor. setColor splits the colour into red,
 * green and blue, lowers red for strongly red colours, and sends the three values through the
 * BleService taken from MainActivity. A local-broadcast receiver, registered in onCreate and
 * removed in onDestroy, shows a toast when the device disconnects. The receiver and setColor share
 * one static toast.
 */
package com.garvivex.newyadeatest.bleyadeademo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.garvivex.newyadeatest.MainActivity;
import com.garvivex.newyadeatest.R;
import com.garvivex.newyadeatest.support.GlobalContext;

/**
 *	气氛灯的控制设置为选择设置
 */
public class FenWeiDengParaSettingActivity extends Activity {
    
    private Button btnRed;
    private Button btnGreen;
    private Button btnBlue;
    
    /**
     * This is assigned in onCreate from MainActivity's static field, and every button press
     * depends on it being non-null.
     */
    private BleService mParaService = null;
    private static Toast mToast; 
    
    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fenweideng);
        btnRed = (Button) findViewById(R.id.btn_red);
        btnGreen = (Button) findViewById(R.id.btn_green);
        btnBlue = (Button) findViewById(R.id.btn_blue);
        
        // Registration here is paired with the unregister call in onDestroy. The receiver stays
        // active for exactly the lifetime of this activity.
        broadcast_init();
        mParaService = MainActivity.mService;
        
        // Each listener resolves its colour resource to a packed ARGB int at click time and passes
        // it unchanged to setColor. All three buttons share the same path and differ only in the
        // resource they read.
        btnRed.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 setColor(GlobalContext.getGlobalContext().getResources().getColor(R.color.red));
             }
         });
        
        btnBlue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setColor(GlobalContext.getGlobalContext().getResources().getColor(R.color.blue));
            }
        });
        
        
        btnGreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setColor(GlobalContext.getGlobalContext().getResources().getColor(R.color.green));
            }
        });

 
    }
    
    /**
     * 使用字符串计算灯的数值，已不使用
     */
    private void writeColorPara(String redVal,String greenVal,String blueVal)
    {
        byte[] CommandBuf = new byte[5]; 
    	
    	String strRedVal;
    	if(redVal != "")
    	   strRedVal = redVal;
    	else
    	{
    		mToast.setText("请填写红色参数值！");
    		return;
    	}
    	int red = Integer.parseInt(strRedVal,16);
    	
    	String strBlueVal;
    	if(blueVal != "")
    	   strBlueVal = blueVal;
    	else
    	{
       		mToast.setText("请填写蓝色参数值！");
       		return;
       	}
       	int blue = Integer.parseInt(strBlueVal,16);
       	
    	String strGreenVal;
    	if(greenVal != "")
    	   strGreenVal = greenVal;
    	else
    	{
       		mToast.setText("请填写绿色参数值！");
       		return;
       	}
       	int green = Integer.parseInt(strGreenVal,16);
       	
       	//write color
       	CommandBuf[0] = (byte) 0x07;
       	CommandBuf[1] = (byte) 0x02;
       	CommandBuf[2] = (byte) red;
       	CommandBuf[3] = (byte) blue;
       	CommandBuf[4] = (byte) green;
       	
       	mParaService.writeDataForCharacteristic(CommandBuf, mParaService.GarvivexDataService,
                   mParaService.GARVIVEX_DATA_WRITE_CHAR_UUID);
         
   		mToast.setText("设置完成！");
    }
    
    private final BroadcastReceiver StatusChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {

            // Only the disconnect action is in the filter, so other broadcasts never reach this
            // check.
            if (intent.getAction().equals("ACTION_UART_DISCONNECT_MSG_RECEIVED")) { 
            	
            	// runOnUiThread makes the toast appear on the UI thread whatever thread delivers
            	// the broadcast.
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
     * The first call creates the static toast with the given context and duration. Later calls
     * only change its text and show it again, so their duration argument is ignored.
     */
    public static void showToast(Context context, String text, int duration) {
        if (null == mToast) {
            mToast = Toast.makeText(context, text, duration);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }
    
    /***
     * 设置氛围灯的色彩；红色为255且绿、蓝较低时，红色数值改为绿色数值加70
     * @param color
     */
    private void setColor(int color){
		// Color.red, Color.green and Color.blue each extract one 0 to 255 channel from the packed
		// colour. The alpha channel is dropped.
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);		
		Log.e("Tamsen", red+"--"+green+"---"+blue);
		// For example, a colour of 0xFFFF2010 gives red 255, green 32 and blue 16. Both green and
		// blue are below 100, so red becomes 32 + 70 = 102. Colours whose red is below 255, or
		// whose green or blue is 100 or more, pass through unchanged. The blue >= 0 test always
		// holds for a channel value.
		if (red == 255 && green < 100 && blue >= 0 && blue < 100) {
			red = green + 70;
		}
		// This sends the adjusted channels to the device in red, green, blue order. The success
		// toast below is shown once this call returns.
		mParaService.setAmbientLight(red, green, blue);
		showToast(getApplicationContext(), "氛围灯设置成功", Toast.LENGTH_SHORT);
	}
}
