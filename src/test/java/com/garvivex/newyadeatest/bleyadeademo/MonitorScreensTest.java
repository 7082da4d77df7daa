package com.garvivex.newyadeatest.bleyadeademo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvivex.newyadeatest.MainActivity;
import com.garvivex.newyadeatest.R;
import com.garvivex.newyadeatest.host.Phone;
import com.garvivex.newyadeatest.support.LocalStorage;
import com.garvivex.stubs.vehicle.BikeProfile;
import com.garvivex.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * MonitorActivity, opened from the detect tab's "new BLE" button, and the parameter screens, opened
 * by their actions while it holds the link, against the stand-in vehicle over BleService.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorScreensTest {

    private final Phone phone = new Phone();
    private final BikeProfile bike = new BikeProfile();
    /**
     * Started in setUp, so the vehicle is only advertised while a test runs.
     */
    private final Vehicle vehicle = new Vehicle("C0:FF:EE:00:00:07", "YD-0007").add(bike);
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        phone.start();
        vehicle.start();
        LocalStorage.saveDetectPermission(0); // as a factory user's login leaves them
        LocalStorage.saveRebindPermission(0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        vehicle.stop();
        phone.stop();
    }

    /** Opened by the detect tab's "new BLE" button for the code. */
    MonitorActivity monitor(String code) {
        ((EditText) main.findViewById(R.id.code_text)).setText(code);
        main.findViewById(R.id.new_ble_btn).performClick();
        // The new BLE button starts MonitorActivity with the entered code.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MonitorActivity.class, intent).setup().get();
    }

    /** The monitor, connected to the vehicle and showing its battery level. */
    MonitorActivity connected() {
        MonitorActivity monitor = monitor("YD-0007");
        // The monitor counts as connected once the battery text ends in "%".
        assertTrue(Vehicle.waitFor(() -> text(monitor, R.id.textView39).endsWith("%"), 5000));
        return monitor;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void connectsDismissesTheDialogAndShowsTheDataFrames() {
        // Raw values in hundredths come out with two decimals: 5136 shows as 51.36V, -200 as
        // -2.00A, 2530 as 25.30℃, 1234 as 12.34KM/H.
        bike.setMeasures(5136, -200, 2530, 1234, 321, 77, 55);
        MonitorActivity monitor = connected();
        assertTrue(ShadowToast.showedToast("蓝牙连接成功"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("77%", text(monitor, R.id.textView39));
        // Once the voltage shows, every other field is expected to be filled.
        assertTrue(Vehicle.waitFor(() -> text(monitor, R.id.textView4).equals("51.36V"), 5000));
        String[] shown = {"-2.00A", "25.30℃", "12.34KM/H", "321km", "77", "55km", "0"};
        int[] views = {R.id.textView6, R.id.textView9, R.id.textView11, R.id.textView13, R.id.textView15,
                R.id.textView17, R.id.textView19};
        for (int i = 0; i < views.length; i++) {
            assertEquals(shown[i], text(monitor, views[i]));
        }
    }

    @Test
    public void noSuchVehicleGivesUpAfter16Seconds() {
        MonitorActivity monitor = monitor("YD-9999");
        // With no such vehicle the screen is still open at 15 seconds and has finished with the
        // failure toast at 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(monitor.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(monitor.isFinishing());
        assertTrue(ShadowToast.showedToast("蓝牙连接失败"));
    }

    @Test
    public void queriesShowTheVehiclesAnswers() {
        MonitorActivity monitor = connected();
        monitor.findViewById(R.id.button_queryStart).performClick();
        assertTrue(Vehicle.waitFor(() -> text(monitor, R.id.textView_startVal).equals("0E: 免钥匙关闭"), 5000));
        monitor.findViewById(R.id.button_lock).performClick();
        assertTrue(Vehicle.waitFor(() -> text(monitor, R.id.textView_lockVal).equals("01: 设防"), 5000));
        monitor.findViewById(R.id.button_bikeState).performClick();
        // The state answer is shown as raw hex bytes, each followed by a space.
        assertTrue(Vehicle.waitFor(() -> text(monitor, R.id.textView_bikeStateVal)
                .equals("0x01 0e 01 30 0a 12 00 06 00 0c 00 00 "), 5000));
    }

    @Test
    public void buttonsWriteTheirFramesAndSelfCheckShowsTheFaults() {
        MonitorActivity monitor = connected();
        int[] buttons = {R.id.mon_btn_1, R.id.mon_btn_4, R.id.mon_btn_5, R.id.mon_btn_9, R.id.mon_btn_2};
        // The alarm code each button, in the same order, writes to the vehicle.
        int[] codes = {4, 2, 3, 10, 1};
        for (int i = 0; i < buttons.length; i++) {
            final int code = codes[i];
            monitor.findViewById(buttons[i]).performClick();
            assertTrue(Vehicle.waitFor(() -> bike.getAlarm() == code, 5000));
        }
        // The delay button writes 30 seconds; mon_btn_8 writes 10 and confirms with a toast.
        monitor.findViewById(R.id.mon_btn_delay).performClick();
        assertTrue(Vehicle.waitFor(() -> bike.getLightDelay() == 30, 5000));
        monitor.findViewById(R.id.mon_btn_8).performClick();
        assertTrue(Vehicle.waitFor(() -> bike.getLightDelay() == 10, 5000));
        assertTrue(ShadowToast.showedToast("10秒设置完成"));
        // Two fault codes are shown as their count followed by each code in hex.
        bike.setFaults((byte) 0x03, (byte) 0x1A);
        monitor.findViewById(R.id.mon_btn_6).performClick();
        assertTrue(Vehicle.waitFor(() -> text(monitor, R.id.textView21).equals("故障2个: 03 1A"), 5000));
    }

    /** A parameter screen, opened by its manifest action as another app or the monitor does. */
    private static ActivityController<? extends Activity> screen(Intent intent) throws Exception {
        // Resolved through the package manager, so this only works while the screen declares the
        // action in the manifest.
        ResolveInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(screen.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static Activity open(Intent intent) throws Exception {
        return screen(intent).get();
    }

    private static Activity open(String screen) throws Exception {
        return open(new Intent("com.example.bleyadidemo." + screen));
    }

    private static void pick(Activity list, int position) {
        ListView items = ((ListActivity) list).getListView();
        // Picking an item must finish the list screen.
        items.performItemClick(null, position, position);
        assertTrue(list.isFinishing());
    }

    private static void setTime(Activity screen, int hour, int minute) {
        TimePicker picker = (TimePicker) screen.findViewById(R.id.timePicker1);
        picker.setHour(hour);
        picker.setMinute(minute);
        // button1 saves the picked time.
        screen.findViewById(R.id.button1).performClick();
    }

    @Test
    public void lightDelayScreenRefusesEmptySecondsAndWritesThem() throws Exception {
        connected();
        Activity screen = open("DaDengParaSettingActivity");
        // An empty seconds field is refused with a toast and nothing is written.
        screen.findViewById(R.id.button1).performClick();
        assertTrue(ShadowToast.showedToast("请填写时间参数值！"));
        ((EditText) screen.findViewById(R.id.editText1)).setText("25");
        screen.findViewById(R.id.button1).performClick();
        assertTrue(Vehicle.waitFor(() -> bike.getLightDelay() == 25, 5000));
    }

    @Test
    public void lightOnLightOffAndClockTimesAreWritten() throws Exception {
        connected();
        setTime(open("DaDengOpenParaSettingActivity"), 19, 45);
        // Times arrive as minutes since midnight, for example 19:45 as 19 * 60 + 45 = 1185.
        assertTrue(Vehicle.waitFor(() -> bike.getLightOn() == 19 * 60 + 45, 5000));
        setTime(open("DaDengCloseParaSettingActivity"), 5, 30);
        assertTrue(Vehicle.waitFor(() -> bike.getLightOff() == 5 * 60 + 30, 5000));
        setTime(open("ShiJianParaSettingActivity"), 13, 7);
        assertTrue(Vehicle.waitFor(() -> bike.getTime() == 13 * 60 + 7, 5000));
    }

    @Test
    public void gearVoltageAndAntiTheftAreWritten() throws Exception {
        connected();
        // Gear and alarm take the list position plus one (position 2 gives gear 3, position 8
        // gives alarm 9); position 1 gives voltage mode 60.
        pick(open("DangWeiParaSettingActivity"), 2);
        assertTrue(Vehicle.waitFor(() -> bike.getGear() == 3, 5000));
        pick(open("DianYaSettingActivity"), 1);
        assertTrue(Vehicle.waitFor(() -> bike.getVoltageMode() == 60, 5000));
        pick(open("FangDaoParaSettingActivity"), 8);
        assertTrue(Vehicle.waitFor(() -> bike.getAlarm() == 9, 5000));
    }

    @Test
    public void closedParameterScreensNoLongerHearADisconnect() throws Exception {
        String[] screens = {"DaDengParaSettingActivity", "DaDengOpenParaSettingActivity",
                "DaDengCloseParaSettingActivity", "ShiJianParaSettingActivity", "DangWeiParaSettingActivity",
                "DianYaSettingActivity", "FangDaoParaSettingActivity", "FenWeiDengParaSettingActivity"};
        for (String screen : screens) {
            // Each screen is created and destroyed at once; a destroyed screen must no longer
            // react to a disconnect.
            screen(new Intent("com.example.bleyadidemo." + screen)).destroy();
        }
        // Delivered synchronously; the idle then runs anything a receiver posted, so any toast
        // would be counted.
        LocalBroadcastManager.getInstance(main).sendBroadcastSync(new Intent("ACTION_UART_DISCONNECT_MSG_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void ambientLightScreenFromTheMonitorSetsTheColour() throws Exception {
        MonitorActivity monitor = connected();
        monitor.findViewById(R.id.mon_btn_7).performClick();
        Activity screen = open(shadowOf(monitor).getNextStartedActivity());
        screen.findViewById(R.id.btn_green).performClick();
        // The green button writes 0x00FF00 unchanged, while red is written as 0x460000.
        assertTrue(Vehicle.waitFor(() -> bike.getColour() == 0x00FF00, 5000));
        screen.findViewById(R.id.btn_red).performClick(); // a pure red goes out as 70, 0, 0
        assertTrue(Vehicle.waitFor(() -> bike.getColour() == 0x460000, 5000));
        assertTrue(ShadowToast.showedToast("氛围灯设置成功"));
    }

    @Test
    public void vehicleDisconnectToastsAndFinishes() {
        MonitorActivity monitor = connected();
        // A disconnect from the vehicle's side must toast and finish the monitor.
        vehicle.disconnect();
        assertTrue(Vehicle.waitFor(monitor::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast("设备已断开，请重新连接!"));
    }
}
