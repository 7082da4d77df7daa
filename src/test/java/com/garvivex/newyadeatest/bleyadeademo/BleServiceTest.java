package com.garvivex.newyadeatest.bleyadeademo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.garvivex.stubs.vehicle.BikeProfile;
import com.garvivex.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** BleService as MonitorActivity and the parameter screens use it, against the stand-in vehicle. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BleServiceTest {

    private static final String GATT = "com.example.bleyadeasmartbikelib.";
    private final BikeProfile bike = new BikeProfile();
    private final Vehicle vehicle = new Vehicle("C0:FF:EE:00:00:01", "YD-0001").add(bike);
    private final List<Intent> received = new ArrayList<>();
    private BleService service;

    @Before
    public void connect() {
        vehicle.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"ACTION_GATT_CONNECTED", "ACTION_GATT_DISCONNECTED",
                "ACTION_GATT_SERVICES_DISCOVERED", "ACTION_GATT_DATA_AVAILABLE"}) {
            filter.addAction(GATT + action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        service = ((BleService.LocalBinder) Robolectric.setupService(BleService.class).onBind(new Intent())).getService();
        service.connectDevice("YD-0001");
    }

    @After
    public void stopVehicle() {
        vehicle.stop();
    }

    private Intent await(String action) {
        final String wanted = GATT + action;
        Vehicle.waitFor(() -> received.stream().anyMatch(i -> i.getAction().equals(wanted)), 5000);
        return received.stream().filter(i -> i.getAction().equals(wanted)).findFirst().orElse(null);
    }

    @Test
    public void connectsToTheVehicleByName() {
        assertNotNull(await("ACTION_GATT_CONNECTED"));
        assertTrue(vehicle.isConnected());
    }

    @Test
    public void parameterFramesChangeTheVehicle() {
        assertNotNull(await("ACTION_GATT_SERVICES_DISCOVERED"));
        // the gear screen's frame, then the ambient-light screen's call
        service.writeDataForCharacteristic(new byte[]{0x07, 0x04, 0x03}, service.GarvivexDataService,
                service.GARVIVEX_DATA_WRITE_CHAR_UUID);
        service.setAmbientLight(0x46, 0x10, 0xC0);
        assertTrue(Vehicle.waitFor(() -> bike.getColour() == 0x4610C0, 5000));
        assertEquals(3, bike.getGear());
    }

    @Test
    public void dataFrameArrivesAsMonitorReadsIt() {
        assertNotNull(await("ACTION_GATT_SERVICES_DISCOVERED"));
        bike.setMeasures(5136, -200, 2530, 1234, 321, 77, 55);
        service.enableSmartBikeService();
        byte[] data = await("ACTION_GATT_DATA_AVAILABLE").getByteArrayExtra(GATT + "EXTRA_DATA");
        assertArrayEquals(new byte[]{0x04, 0x01, 0x10, 0x14, 0x38, (byte) 0xFF}, java.util.Arrays.copyOf(data, 6));
        assertEquals(77, data[12]);
    }

    /** Receives what MonitorActivity shows in its fault line. */
    public static class FaultLine {
        public final List<String> texts = new ArrayList<>();

        public void onEventMainThread(String text) {
            texts.add(text);
        }
    }

    @Test
    public void selfCheckFaultsArePostedAsText() {
        assertNotNull(await("ACTION_GATT_SERVICES_DISCOVERED"));
        FaultLine line = new FaultLine();
        EventBus.getDefault().register(line);
        bike.setFaults((byte) 0x03, (byte) 0x1A);
        service.enableSmartBikeService();
        service.setAlarm(13);
        assertTrue(Vehicle.waitFor(() -> !line.texts.isEmpty(), 5000));
        EventBus.getDefault().unregister(line);
        assertEquals("故障2个: 03 1A", line.texts.get(0));
    }

    @Test
    public void vehicleDisconnectIsBroadcast() {
        assertNotNull(await("ACTION_GATT_CONNECTED"));
        vehicle.disconnect();
        assertNotNull(await("ACTION_GATT_DISCONNECTED"));
    }
}
