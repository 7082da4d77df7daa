/*
 * Main screen that hosts three tabs, each backed by a fragment, and keeps a bound BleService
 * reachable through the static mService field while it lives. onCreate binds the service, builds
 * the tabs, and asks for location and storage permission when fine location is missing; onDestroy
 * unbinds with the same connection. Tab access follows the permission values LoginActivity stored.
 * Activity results go to the fragment of whichever tab is showing, found by the tag it was added
 * under. sHA1 logs the signing certificate fingerprint at startup.
 */
package com.garvivex.newyadeatest;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.garvivex.newyadeatest.bleyadeademo.BleService;
import com.garvivex.newyadeatest.fragment.DetectFragment;
import com.garvivex.newyadeatest.fragment.LocationDataFragment;
import com.garvivex.newyadeatest.fragment.RebindFragment;
import com.garvivex.newyadeatest.support.GlobalContext;
import com.garvivex.newyadeatest.support.LocalStorage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity{

    /**
     * Static so other classes can reach the service without this activity; it is null until
     * onServiceConnected runs and again after the service disconnects.
     */
    public static BleService mService = null;
    private View detectPage;
    private View reBindPage;
    private View locationDataPage;
    private TabHost tabhost;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            Log.e("Main","获取服务成功");
            // The binder is cast to BleService.LocalBinder, so this connection works only with the
            // in-process service it was bound to.
            mService = ((BleService.LocalBinder) rawBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("MainActivity",sHA1(this));

        Intent bindIntent = new Intent(this, BleService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding lasts until
        // onDestroy unbinds it.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Inflated with no parent because each view is handed to a TabSpec as its indicator.
        detectPage = LayoutInflater.from(this).inflate(R.layout.tab_detect,null);
        reBindPage = LayoutInflater.from(this).inflate(R.layout.tab_rebind,null);
        locationDataPage = LayoutInflater.from(this).inflate(R.layout.tab_location_data,null);

        tabhost = (TabHost) findViewById(R.id.tabhost);
        setTab();

        // Both permissions are requested together under request code 9, but only when fine
        // location is not yet granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE},9);
        }


    }

    private void setTab() {
        // setup must run before addTab for a TabHost obtained through findViewById.
        tabhost.setup();
        TabHost.TabSpec tab_detect = tabhost.newTabSpec("detect");
        tab_detect.setIndicator(detectPage);
        // Each tab's content is a container id; the transaction below places a fragment into each
        // of those containers.
        tab_detect.setContent(R.id.fragment_detect);
        tabhost.addTab(tab_detect);

        TabHost.TabSpec tab_rebind = tabhost.newTabSpec("rebind");
        tab_rebind.setIndicator(reBindPage);
        tab_rebind.setContent(R.id.fragment_rebind);
        tabhost.addTab(tab_rebind);

        TabHost.TabSpec tab_location_data = tabhost.newTabSpec("locationData");
        tab_location_data.setIndicator(locationDataPage);
        tab_location_data.setContent(R.id.fragment_location_data);
        tabhost.addTab(tab_location_data);

        FragmentManager manager =  getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // These tags are the names getFragment uses in onActivityResult, so the two must stay in
        // sync.
        transaction.replace(R.id.fragment_detect, new DetectFragment(), "detect");
        transaction.replace(R.id.fragment_rebind, new RebindFragment(), "rebind");
        transaction.replace(R.id.fragment_location_data, new LocationDataFragment(), "locationData");
        transaction.commit();
        // A nonzero permission value denies a feature, as in LoginActivity.loginSuccess; a denied
        // detection tab gets an unclickable indicator, and the second tab is shown instead.
        if(LocalStorage.getDetectPermission() != 0){
            tabhost.getTabWidget().getChildAt(0).setClickable(false);
            Toast.makeText(GlobalContext.getGlobalContext(),"无出厂检测权限",Toast.LENGTH_LONG).show();
            tabhost.setCurrentTab(1);
        }else if(LocalStorage.getRebindPermission() != 0){
            tabhost.getTabWidget().getChildAt(1).setClickable(false);
            Toast.makeText(GlobalContext.getGlobalContext(),"无更换配件权限",Toast.LENGTH_LONG).show();
        } else if(LocalStorage.getRebindPermission() != 0){
            tabhost.getTabWidget().getChildAt(2).setClickable(false);
            Toast.makeText(GlobalContext.getGlobalContext(),"无定位查询权限",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tab index follows addTab order: 0 is detect, 1 is rebind, 2 is location data.
        int page = tabhost.getCurrentTab();
        if(data != null) {
            // Null for a result that is not the scanner's.
            Log.e("ActivityResult===", String.valueOf(IntentIntegrator.parseActivityResult(requestCode, resultCode, data)));
        }
        if(page==0) {

            DetectFragment detectFragment = (DetectFragment) getFragment("detect");
            // data can be null here and is passed to the fragment unchanged.
            detectFragment.handleActivityResult(requestCode, resultCode, data);
        }else if(page == 1){
            RebindFragment rebindFragment = (RebindFragment) getFragment("rebind");
            rebindFragment.handleActivityResult(requestCode,resultCode,data);
        }else if(page == 2){
            LocationDataFragment locationDataFragment = (LocationDataFragment) getFragment("locationData");
            locationDataFragment.handleActivityResult(requestCode,resultCode,data);
        }
    }
    private Fragment getFragment(String tabTag) {
        return getSupportFragmentManager().findFragmentByTag(tabTag);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate and uses the same connection object.
        unbindService(mServiceConnection);
    }

    /**
     * Hashes the first signing certificate with SHA-1 and writes each byte as two uppercase hex
     * digits joined by colons; for example bytes 0x0A and 0xFF give 0A:FF. Returns null if the
     * package or the algorithm is not found.
     */
    public static String sHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
                // gives FF rather than eight digits.
                String appendString = Integer.toHexString(0xFF & publicKey[i]).toUpperCase(Locale.US);
                // A value below 16 yields a single hex digit, so a leading zero keeps every byte
                // two characters wide.
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
                hexString.append(":");
            }
            String result = hexString.toString();
            // Drops the colon appended after the last byte.
            return result.substring(0, result.length()-1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
