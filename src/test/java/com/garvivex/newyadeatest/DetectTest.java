package com.garvivex.newyadeatest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvivex.newyadeatest.bleyadeademo.MonitorActivity;
import com.garvivex.newyadeatest.host.Phone;
import com.garvivex.newyadeatest.support.LocalStorage;
import com.garvivex.stubs.vehicle.SdkProfile;
import com.garvivex.stubs.vehicle.Vehicle;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The detect tab and the vehicle screens, run from MainActivity against the stand-in vehicle.
 * By name, so the sense light (light hours) runs before any mood colour is chosen: the app's
 * statics live as long as the test run.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DetectTest {
    private static final String MAC = "C0:00:00:00:00:06";
    /**
     * Code, MAC and sound code separated by spaces. With any other sound code the link fails, as
     * linkToastsWhenTheCodeIsWrongOrTheVehicleAway shows.
     */
    private static final String SCAN = "YD123456 " + MAC + " AAECAwQFBgcICQoLDA0ODw==";

    private final Phone phone = new Phone();
    private final SdkProfile profile = new SdkProfile(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
    private Vehicle vehicle;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        phone.start();
        // With both permissions at 0, the detect tab is used as a factory user would see it.
        LocalStorage.saveDetectPermission(0);
        LocalStorage.saveRebindPermission(0);
        vehicle = new Vehicle(MAC, "YD-0006").add(profile).start();
        // Built directly, so login is skipped.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        phone.stop();
        vehicle.stop();
    }

    /** The camera hands its result back to the main screen. */
    private void scan(String text) {
        // The request code marks this as the scanner's result; any other code is ignored (see
        // scanFillsTheFieldsAndLinkOpensTheDetail).
        main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, text));
    }

    private static void await(BooleanSupplier condition) {
        assertTrue(Vehicle.waitFor(condition, 20000));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean ok(Activity activity, int imageId) {
        ImageView image = (ImageView) activity.findViewById(imageId);
        // Any drawable other than vehicle_status_ok, including none yet, counts as not ok.
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.vehicle_status_ok;
    }

    /** Taps the button, and the started activity, of the given type, is created. */
    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Taps the child's button that finishes it, at once or on the vehicle's answer, and hands its result to the parent. */
    private static void back(Activity child, int button, Activity parent) {
        child.findViewById(button).performClick();
        // Some screens only finish once the vehicle answers, so this waits instead of checking at
        // once.
        await(child::isFinishing);
        // Consumes the parent's record of starting the child for a result, then delivers the
        // child's result to it.
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private DetectDetailActivity detail() {
        scan(SCAN);
        main.findViewById(R.id.link_btn).performClick();
        // Ends on either outcome; the class check below then fails if a toast was the reason.
        await(() -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetectDetailActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DetectDetailActivity.class, started).setup().get();
    }

    @Test
    public void scanFillsTheFieldsAndLinkOpensTheDetail() {
        scan("YD123456 " + MAC);
        // A scan with only two fields fills nothing.
        assertEquals("", text(main, R.id.code_text));
        detail();
        assertEquals("YD123456", text(main, R.id.code_text));
        assertEquals(MAC, text(main, R.id.address_text));
        assertEquals("AAECAwQFBgcICQoLDA0ODw==", text(main, R.id.sound_code_text));
        assertEquals("YD123456", LocalStorage.getSNID());
        // A scan with four fields and a result under a foreign request code must both leave the
        // fields as they were.
        scan("A B C D");
        main.onActivityResult(5, Activity.RESULT_OK, new Intent()); // not the scanner's
        assertEquals("YD123456", text(main, R.id.code_text));
    }

    @Test
    public void linkToastsWhenTheCodeIsWrongOrTheVehicleAway() {
        for (String scanned : new String[]{"YD123456 " + MAC + " AAAAAAAAAAAAAAAAAAAAAQ==", SCAN}) {
            // Reference comparison is enough here, since the loop holds the constant itself. The
            // first pass has a wrong sound code with the vehicle present; the second has the right
            // code with the vehicle away.
            vehicle.setAbsent(scanned == SCAN);
            // Cleared so the await below sees only this pass's toast.
            ShadowToast.reset();
            scan(scanned);
            main.findViewById(R.id.link_btn).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("蓝牙连接失败", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void newBleOpensTheMonitorForALongCode() {
        ((EditText) main.findViewById(R.id.code_text)).setText("YD123");
        // Five characters are refused with a toast; six, below, open the monitor with the code as
        // bleName.
        main.findViewById(R.id.new_ble_btn).performClick();
        assertEquals("请先输入中控编码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.code_text)).setText("YD1234");
        main.findViewById(R.id.new_ble_btn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("YD1234", started.getStringExtra("bleName"));
    }

    @Test
    public void commandsChangeTheVehicleAndBackDisconnects() {
        DetectDetailActivity detail = detail();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60)); // the phone has been up a while
        detail.findViewById(R.id.find_car_btn).performClick();
        // A second tap while the first find is pending; after a 300 ms grace the vehicle must have
        // seen only one find.
        detail.findViewById(R.id.find_car_btn).performClick();
        await(() -> ok(detail, R.id.find_car_image));
        Vehicle.waitFor(() -> false, 300);
        assertEquals(1, profile.finds);
        // Unlocked first, so fortifying is seen as a change on the vehicle.
        profile.locked = false;
        detail.findViewById(R.id.fortify_btn).performClick();
        await(() -> ok(detail, R.id.fortify_image) && profile.locked);
        detail.findViewById(R.id.cancel_fortify_btn).performClick();
        await(() -> ok(detail, R.id.cancel_fortify_image) && !profile.locked);
        detail.findViewById(R.id.start_car_btn).performClick();
        await(() -> ok(detail, R.id.start_car_image) && profile.powered);
        detail.findViewById(R.id.close_car_btn).performClick();
        await(() -> ok(detail, R.id.close_car_image) && !profile.powered);
        detail.findViewById(R.id.restart_car_btn).performClick();
        await(() -> ok(detail, R.id.restart_car_image) && profile.powered);

        // Back, as key down and up, only asks with a dialog; confirming it finishes the screen and
        // drops the link.
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !detail.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> detail.isFinishing() && !vehicle.isConnected());
    }

    @Test
    public void carStateShowsChargeAndMileage() {
        profile.charge = 64;
        profile.mileage = 70001;
        DetectDetailActivity detail = detail();
        CarStateActivity state = open(detail, R.id.car_state_btn, CarStateActivity.class);
        // Awaits the mileage; the charge is expected to be shown by the time it appears.
        await(() -> text(state, R.id.mileage_text).equals("70001"));
        assertEquals("64", text(state, R.id.power_text));
        back(state, R.id.back_btn, detail);
        assertTrue(ok(detail, R.id.car_state_image));
    }

    @Test
    public void carModeShowsAndSetsTheGear() {
        DetectDetailActivity detail = detail();
        back(open(detail, R.id.car_mode_btn, CarModeActivity.class), R.id.back_btn, detail);
        assertFalse(ok(detail, R.id.car_mode_image)); // no mode was set
        CarModeActivity mode = open(detail, R.id.car_mode_btn, CarModeActivity.class);
        // The vehicle starts in the POWER gear; ECO writes 0 and POWER writes 1 into byte 0.
        await(() -> text(mode, R.id.current_mode_text).equals("POWER"));
        mode.findViewById(R.id.eco_btn).performClick();
        await(() -> text(mode, R.id.current_mode_text).equals("ECO") && item(0) == 0);
        mode.findViewById(R.id.power_btn).performClick();
        await(() -> text(mode, R.id.current_mode_text).equals("POWER") && item(0) == 1);
        back(mode, R.id.back_btn, detail);
        assertTrue(ok(detail, R.id.car_mode_image));
        open(detail, R.id.sense_light_setting_btn, SenseLightSetActivity.class);
        // Just opening the sense light screen writes start hour 18 and end hour 6.
        await(() -> item(7) == 18 && item(9) == 6);
        assertEquals(1, item(0)); // the light keeps the POWER gear
    }

    /** The vehicle's customer parameters: byte 0 gear, 2 light delay, 3-6 colour, 7 start and 9 end hour. */
    private int item(int i) {
        // Entry 23 of the profile's items. Index 3 reads bytes 3 to 6 as one big-endian int, so
        // 0xFF6E00 is stored as 00 FF 6E 00. Other indexes return a signed byte, so values above
        // 127 come back negative.
        return i == 3 ? ByteBuffer.wrap(profile.items.get(23), 3, 4).getInt() : profile.items.get(23)[i];
    }

    @Test
    public void moodLightSendsEachColour() {
        DetectDetailActivity detail = detail();
        // With the vehicle away the restore gets no answer.
        vehicle.setAbsent(true);
        back(open(detail, R.id.feeling_light_setting_btn, FeelLightSetActivity.class), R.id.restore_btn, detail);
        assertFalse(ok(detail, R.id.feeling_light_setting_image)); // the restore went unanswered
        vehicle.setAbsent(false);
        FeelLightSetActivity light = open(detail, R.id.feeling_light_setting_btn, FeelLightSetActivity.class);
        int[] buttons = {R.id.first_light, R.id.second_light, R.id.third_light, R.id.forth_light};
        // One colour per button, in the order of buttons.
        int[] colours = {0xFFFF00, 0x00FF00, 0x0000FF, 0xFFFFFF};
        for (int i = 0; i < buttons.length; i++) {
            // Cleared so each await waits for this tap's toast, not the previous one.
            ShadowToast.reset();
            light.findViewById(buttons[i]).performClick();
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("心情灯设置成功", ShadowToast.getTextOfLatestToast());
            assertEquals(colours[i], item(3));
        }
        back(light, R.id.restore_btn, detail);
        // Restore writes 0xFF6E00 to the colour.
        await(() -> item(3) == 0xFF6E00);
        assertTrue(ok(detail, R.id.feeling_light_setting_image));
    }

    @Test
    public void lightHoursAndDelayReachTheVehicle() {
        DetectDetailActivity detail = detail();
        SenseLightSetActivity unanswered = open(detail, R.id.sense_light_setting_btn, SenseLightSetActivity.class);
        // The screen's opening write has to land before the vehicle goes away.
        await(() -> item(7) == 18 && item(9) == 6);
        vehicle.setAbsent(true);
        back(unanswered, R.id.restore_btn, detail);
        assertFalse(ok(detail, R.id.sense_light_setting_image)); // the earlier write's success doesn't count
        vehicle.setAbsent(false);
        SenseLightSetActivity light = open(detail, R.id.sense_light_setting_btn, SenseLightSetActivity.class);
        ((EditText) light.findViewById(R.id.light_start_time_text)).setText("20");
        ((EditText) light.findViewById(R.id.light_close_time_text)).setText("5");
        light.findViewById(R.id.setting_btn).performClick();
        await(() -> item(7) == 20 && item(9) == 5);
        // The delay stays 0 until a value is entered.
        assertEquals(0, item(2));
        ((EditText) light.findViewById(R.id.light_delay_close_text)).setText("45");
        light.findViewById(R.id.setting_btn).performClick();
        await(() -> item(2) == 45);
        back(light, R.id.restore_btn, detail);
        // Restore writes start hour 1, end hour 2 and delay 0.
        await(() -> item(7) == 1 && item(9) == 2 && item(2) == 0);
        assertTrue(ok(detail, R.id.sense_light_setting_image));
    }

    @Test
    public void selfCheckShowsTheFaultyGroupsOrAllOk() {
        // Fault bytes 0 and 9 make the motor group and the left front turn signal group faulty;
        // all other groups stay ok.
        profile.faults[0] = 1;
        profile.faults[9] = 1;
        DetectDetailActivity detail = detail();
        SelfCheckActivity check = open(detail, R.id.self_check_btn, SelfCheckActivity.class);
        await(() -> text(check, R.id.motor_error).length() > 0);
        assertEquals("电机故障", text(check, R.id.motor_error));
        assertEquals("左前转向灯故障", text(check, R.id.signal_error));
        int[] others = {R.id.driver_image, R.id.illumination_image, R.id.battery_image,
                R.id.communication_image, R.id.other_image};
        assertTrue(Arrays.stream(others).allMatch(image -> ok(check, image)));
        assertFalse(ok(check, R.id.motor_image) || ok(check, R.id.signal_image));
        // A group without faults hides its error text.
        assertEquals(View.GONE, check.findViewById(R.id.driver_error).getVisibility());
        back(check, R.id.ok_btn, detail);
        assertFalse(ok(detail, R.id.self_check_image));

        // With every fault cleared, a second check shows all ok and turns the detail's image ok.
        Arrays.fill(profile.faults, (byte) 0);
        SelfCheckActivity again = open(detail, R.id.self_check_btn, SelfCheckActivity.class);
        await(() -> ok(again, R.id.motor_image) && ok(again, R.id.signal_image));
        back(again, R.id.ok_btn, detail);
        assertTrue(ok(detail, R.id.self_check_image));
    }
}
