package com.garvatec.ble.toolbox;

import com.garvatec.ble.AuthFailureError;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.TimeoutError;
import com.garvatec.ble.toolbox.protocol.Rk4102ApiService;
import com.garvatec.ble.toolbox.protocol.custom.GarvivexApiService;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GarvivexCustParameter;
import com.garvatec.ble.toolbox.protocol.model.GarvivexFault;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvivex.stubs.vehicle.SdkProfile;
import com.garvivex.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RkBluetoothClientTest {
    private static final String MAC = "C0:00:00:00:00:02";
    private static final String CODE = "AAECAwQFBgcICQoLDA0ODw==";

    /**
     * Its key is the bytes CODE decodes to, so auth succeeds unless a test changes code.
     */
    private final SdkProfile profile = new SdkProfile(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15});
    private Vehicle vehicle;
    private RkBluetoothClient client;
    private GarvivexApiService service;
    /**
     * Mutable, so a test can swap in another code before its first request.
     */
    private String code = CODE;

    @Before
    public void setUp() {
        vehicle = new Vehicle(MAC, "RK-0002").add(profile).start();
        client = RkBluetoothClient.create(RuntimeEnvironment.getApplication());
        service = client.getGarvivexApiService();
        // Reads the field at every request, so the current value of code is used.
        service.setAuthCodeCreator(callBack -> callBack.postAuthCode(code, 0, null));
    }

    @After
    public void tearDown() {
        // fullQueueRefusesRequests sets the size to 0; it is restored here before disconnecting.
        client.setQueueSize(10);
        client.disconnect();
        vehicle.stop();
    }

    /** The one item, or the error, the observable ends with. */
    private static Object await(Observable<?> observable) {
        TestSubscriber<Object> subscriber = new TestSubscriber<>();
        observable.subscribe(subscriber);
        // Waits up to 20000 ms for completion or an error, and fails the test otherwise.
        assertTrue(Vehicle.waitFor(() -> subscriber.getCompletions() > 0 || !subscriber.getOnErrorEvents().isEmpty(), 20000));
        // Returns the first item on success and the error otherwise. The item list is assumed to
        // be non-empty.
        return subscriber.getOnErrorEvents().isEmpty() ? subscriber.getOnNextEvents().get(0) : subscriber.getOnErrorEvents().get(0);
    }

    private boolean succeeds(Observable<? extends RemoteControlResult> command) {
        return ((RemoteControlResult) await(command)).isSuccess();
    }

    @Test
    public void remoteControlChangesTheVehicle() {
        assertTrue(succeeds(service.unlock(MAC)));
        assertFalse(profile.locked);
        assertTrue(succeeds(service.lock(MAC)));
        assertTrue(profile.locked);
        assertTrue(succeeds(service.powerOn(MAC)));
        assertTrue(profile.powered);
        assertTrue(succeeds(service.powerOff(MAC)));
        assertFalse(profile.powered);
        assertTrue(succeeds(service.find(MAC)));
        assertEquals(1, profile.finds);
        // openBox exists only on the Rk4102ApiService view, hence the cast.
        assertTrue(succeeds(((Rk4102ApiService) service).openBox(MAC)));
        assertTrue(profile.boxOpen);
    }

    @Test
    public void firmwareVersionAndRemoteControllersComeFromTheVehicle() throws Exception {
        // Each byte is shown as two decimal digits: {2, 0, 11} gives "02.00.11".
        profile.firmwareVersion = new byte[]{2, 0, 11};
        Rk4102ApiService full = (Rk4102ApiService) service;
        assertEquals("02.00.11", ((FirmwareVersion) await(full.getFirmwareVersion(MAC, 1))).getVersion());
        RemoteController controller = new RemoteController();
        controller.setIndex(2);
        controller.setMacAddress("AA:BB:CC:DD:EE:0F");
        assertTrue(((ConfigResult) await(service.syncRemoteController(MAC, controller))).isSuccess());
        // Reads 4 slots. The one at index 2 must match the synced controller byte for byte.
        List<?> slots = (List<?>) await(full.getRemoteControllers(MAC, 4));
        assertEquals(4, slots.size());
        assertArrayEquals(RkFieldConverter.entity2bytes(controller), RkFieldConverter.entity2bytes(slots.get(2)));
    }

    @Test
    public void statusAndFaultsCarryTheVehiclesValues() {
        profile.charge = 77;
        // 65537 is 0x10001, so this fails if mileage is cut to 16 bits.
        profile.mileage = 65537;
        // Only slot 3 is set, which is read as the turned handle; the brake handle must stay 0.
        profile.faults[3] = 1;
        VehicleStatus status = (VehicleStatus) await(service.getVehicleStatus(MAC));
        assertEquals(77, status.getPercentageOfCharge());
        assertEquals(65537, status.getTotalMileage());
        GarvivexFault fault = (GarvivexFault) await(service.getFault(MAC));
        assertEquals(1, fault.getTurnedHandle());
        assertEquals(0, fault.getBrakeHandle());
    }

    @Test
    public void custParameterAndParameterItemWrittenAndReadBack() {
        GarvivexCustParameter parameter = (GarvivexCustParameter) await(service.getCustParameter(MAC));
        // The profile's default end time, before anything is written.
        assertEquals("19:00", parameter.getTimingEndTime());
        parameter.setGearsType(2);
        parameter.setTimingStartTime("06:00");
        assertTrue(((ConfigResult) await(service.setCustParameter(MAC, parameter))).isSuccess());
        GarvivexCustParameter back = (GarvivexCustParameter) await(service.getCustParameter(MAC));
        assertEquals(2, back.getGearsType());
        assertEquals("06:00", back.getTimingStartTime());
        // Hex text without a separator; read as one number, it is 0xFF0000.
        assertEquals(0xFF0000, Long.parseLong(back.getThreeColorLampSupport(), 16));

        GearParameter gear = new GearParameter();
        gear.setGear(3);
        Rk4102ApiService full = (Rk4102ApiService) service;
        // Only the read-back is checked, not the set result.
        await(full.setGearParameter(MAC, gear));
        assertEquals(3, ((GearParameter) await(full.getGearParameter(MAC))).getGear());
    }

    @Test
    public void wrongAuthCodeIsRefused() {
        // A code other than CODE. The profile starts locked, so the refused lock leaves it locked.
        code = "AAAAAAAAAAAAAAAAAAAAAQ==";
        assertTrue(await(service.lock(MAC)) instanceof AuthFailureError);
        assertTrue(profile.locked);
    }

    @Test
    public void fullQueueRefusesRequests() {
        // With no room in the queue, the unlock sent while the lock is pending must be refused.
        // The lock's own outcome isn't checked.
        client.setQueueSize(0);
        service.lock(MAC).subscribe(new TestSubscriber<>());
        assertTrue(await(service.unlock(MAC)) instanceof QueueBeFullError);
    }

    @Test
    public void silentVehicleEndsInTimeout() {
        // A first successful request shows that the link works, so the timeout below comes only
        // from the silent vehicle.
        assertTrue(await(service.getVehicleStatus(MAC)) instanceof VehicleStatus);
        vehicle.setAbsent(true);
        // From here on, the vehicle stops answering.
        assertTrue(await(service.lock(MAC)) instanceof TimeoutError);
    }
}
