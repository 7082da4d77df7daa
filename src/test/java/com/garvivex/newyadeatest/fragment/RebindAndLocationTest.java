package com.garvivex.newyadeatest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.garvivex.newyadeatest.MainActivity;
import com.garvivex.newyadeatest.R;
import com.garvivex.newyadeatest.host.Phone;
import com.garvivex.newyadeatest.support.Constants;
import com.garvivex.stubs.vehicle.Vehicle;
import com.google.zxing.client.android.Intents;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the rebind and location tabs through the UI against the Phone's backend, starting each
 * test from a fresh sign-in made in setUp.
 */
@RunWith(RobolectricTestRunner.class)
public class RebindAndLocationTest {

    private final Phone phone = new Phone();
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        phone.start();
        Activity login = phone.launch();
        ((TextView) login.findViewById(R.id.edit_text_login_user_name)).setText("factory01");
        ((TextView) login.findViewById(R.id.edit_text_login_password)).setText("fa123456");
        login.findViewById(R.id.button_login).performClick();
        // Peek, not get, so the intent stays queued for getNextStartedActivity below, which builds
        // MainActivity from it.
        Vehicle.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Every later click, type and text call reads from the view this sets, so a test must open a
     * tab before using them.
     */
    private void open(String tag) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTabByTag(tag);
        tab = main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void click(int id) {
        // Cleared before the click so awaitToast can only see a toast from this click, not one
        // left from an earlier step.
        ShadowToast.reset();
        tab.findViewById(id).performClick();
        Vehicle.waitFor(() -> false, 50);
    }

    /** The scanner's result handed back to MainActivity as the camera does. */
    private void scan(int button, String contents) {
        click(button);
        // Consumes the request the click started, so each scan needs a button that starts exactly
        // one activity for result.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    private void type(int id, String text) {
        ((TextView) tab.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private String awaitToast() {
        Vehicle.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private void awaitText(int id) {
        // Returns at once if the field already holds text, so it only suits fields that start
        // empty.
        Vehicle.waitFor(() -> text(id).length() > 0, 5000);
    }

    @Test
    public void rebindFetchesComparesAndFixes() throws Exception {
        open("rebind");
        click(R.id.get_car_message_btn);
        // The sn field is still empty here, so only the refusal toast is expected.
        assertEquals("请输入车架号", awaitToast());
        // Only what comes before the '/' is kept: "ABC123/XYZ" shows as "ABC123".
        scan(R.id.scan_sn_btn, "ABC123/XYZ");
        assertEquals("ABC123", text(R.id.sn_text));
        click(R.id.get_car_message_btn);
        assertEquals("车辆不存在", awaitToast());
        click(R.id.btn_compare);
        assertEquals("尚未扫描车架号或未点击获取车辆信息！", awaitToast());

        type(R.id.sn_text, "FR2019060000001");
        click(R.id.get_car_message_btn);
        awaitText(R.id.car_message_content);
        assertEquals(record(1), text(R.id.car_message_content));

        scan(R.id.scan_vin_btn, "RK0001 C0:00:00:00:00:01 1234567890ABCDEF");
        // Tab-separated here, while the typed GPS text below uses a space; both forms must be
        // read.
        scan(R.id.scan_gps_btn, "860000000000001\t89860000000000000001");
        click(R.id.btn_compare);
        assertEquals("完全一致", text(R.id.compare_result_txt));
        type(R.id.input_vin_txt, "RK0009 C0:00:00:00:00:09 1234567890ABCDEF");
        click(R.id.input_vin_btn);
        type(R.id.input_gps_txt, "860000000000009 89860000000000000009");
        click(R.id.input_gps_btn);
        click(R.id.btn_compare);
        assertEquals("中控编码不同；中控地址不同；GPS ID不同；", text(R.id.compare_result_txt));

        click(R.id.btn_fix);
        assertEquals("更换成功", awaitToast());
        click(R.id.get_car_message_btn);
        // The field already holds record(1), so awaitText would return at once; wait for the fixed
        // record itself.
        Vehicle.waitFor(() -> text(R.id.car_message_content).equals(record(9)), 5000);
        assertEquals(record(9), text(R.id.car_message_content));
        type(R.id.sn_text, "FR2019060000002"); // another bike, not looked up
        click(R.id.btn_fix);
        assertEquals("尚未扫描车架号或未点击获取车辆信息！", awaitToast());
    }

    /**
     * d fills the last digit of the address, GPS ID and ICCID, so it must be 0 to 9: record(9)
     * gives C0:00:00:00:00:09, 860000000000009 and 89860000000000000009. The controller ID stays
     * RK0001 because the backend's fix stores only the address, GPS ID and ICCID.
     */
    private static String record(int d) {
        return "蓝牙ID：RK0001\n蓝牙地址：C0:00:00:00:00:0" + d + "\n蓝牙鉴权码：1234567890ABCDEF\nGPS ID：86000000000000" + d
                + "\nICCID：8986000000000000000" + d + "\n密码：880001\n国家：中国\n";
    }

    @Test
    public void locationTabMarksTheVehicleAndOpensItsPages() throws Exception {
        open("locationData");
        click(R.id.show_location);
        assertEquals("请输入车架号", awaitToast());
        scan(R.id.scan_sn_btn, "FR2019060000001");
        click(R.id.show_location);
        awaitText(R.id.location_now);
        AMap map = ((MapView) tab.findViewById(R.id.person_location)).getMap();
        assertEquals(1, map.getMapScreenMarkers().size());
        LatLng at = map.getMapScreenMarkers().get(0).getPosition();
        assertEquals(39.916404, at.latitude, 1e-6);
        assertEquals(116.410244, at.longitude, 1e-6);
        assertEquals(at, map.getCameraPosition().target);
        assertEquals("东城区东长安街1号", text(R.id.location_now));
        // Formatted in the JVM's default time zone, so the expected text follows the zone the test
        // runs in.
        assertEquals("日期：" + new SimpleDateFormat("MM月dd日HH:mm:ss").format(new Date(1560000600000L)), text(R.id.last_time));
        assertEquals("GPS_ID:860000000000001", text(R.id.gps_id));

        for (String sn : new String[]{"FR2019060000002", "FR2019060000003"}) {
            type(R.id.sn_text, sn);
            click(R.id.show_location);
            assertEquals("获取车辆位置失败", awaitToast());
        }
        // The sn field still holds FR2019060000003 from the loop's last pass, so both pages below
        // are for that vehicle.
        click(R.id.get_car_message_btn);
        // Get, not peek, consumes this intent so the next check sees the fault page's intent.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, detail.getAction());
        assertEquals(Constants.BASE_URI + "/bikeDetail/FR2019060000003", detail.getDataString());
        click(R.id.get_car_message_error);
        assertEquals(Constants.BASE_URI + "/bikeFaultDetail/FR2019060000003", shadowOf(main).getNextStartedActivity().getDataString());

        // Reset by hand because this click bypasses click(), which would also pause before the
        // fragment is removed.
        ShadowToast.reset();
        tab.findViewById(R.id.show_location).performClick();
        // commitNow removes the fragment synchronously, right after the request starts, so the
        // reply arrives once the tab is gone; the failure toast must still appear.
        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.beginTransaction().remove(fragments.findFragmentByTag("locationData")).commitNow(); // the user leaves
        assertEquals("获取车辆位置失败", awaitToast());
    }
}
