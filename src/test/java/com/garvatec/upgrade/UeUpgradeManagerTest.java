package com.garvatec.upgrade;

import com.garvatec.ble.toolbox.RkBluetoothClient;
import com.garvatec.ble.toolbox.protocol.Rk410ApiService;
import com.garvatec.ble.toolbox.protocol.custom.GarvivexApiService;
import com.garvatec.upgrade.model.UeUpgradeResult;
import com.garvatec.upgrade.model.UpgradeUe;
import com.garvivex.stubs.vehicle.SdkProfile;
import com.garvivex.stubs.vehicle.Vehicle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UeUpgradeManagerTest {
    private static final String MAC = "C0:00:00:00:00:04";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final SdkProfile profile = new SdkProfile(new byte[16]);
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Double> progress = new CopyOnWriteArrayList<>();
    private Vehicle vehicle;
    private RkBluetoothClient client;
    private Subscription subscription;

    @Before
    public void setUp() {
        vehicle = new Vehicle(MAC, "RK-0004").add(profile).start();
        client = RkBluetoothClient.create(RuntimeEnvironment.getApplication());
        client.getGarvivexApiService().setAuthCodeCreator(callBack -> callBack.postAuthCode("AAAAAAAAAAAAAAAAAAAAAA==", 0, null));
        subscription = UeUpgradeManager.getDefault().subscribeUpgradeObservable().subscribe(state -> {
            states.add(((UeUpgradeResult) state).getState());
            progress.add(((UeUpgradeResult) state).getProgress());
        });
    }

    @After
    public void tearDown() {
        subscription.unsubscribe();
        client.disconnect();
        vehicle.stop();
    }

    private void upgrade(byte[] firmware) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), firmware);
        UpgradeUe ue = new UpgradeUe();
        ue.setMacAddress(MAC);
        ue.setUpgradeFile(file);
        ue.setFirmwareVersion(7);
        states.clear();
        progress.clear();
        GarvivexApiService service = client.getGarvivexApiService();
        UeUpgradeManager.getDefault().startUeUpgrade((Rk410ApiService) service, ue);
    }

    @Test
    public void upgradeReachesFullProgressAndTheTerminalRestartsIntoTheFile() throws Exception {
        byte[] firmware = new byte[UeUpgradeManager.PACKAGE_SIZE + 50];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 37);
        }
        upgrade(firmware);
        assertTrue(Vehicle.waitFor(() -> profile.upgrade.restarts == 1, 20000));
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
        assertArrayEquals(firmware, profile.upgrade.installed);
        assertEquals(7, profile.upgrade.firmwareVersion);
    }

    @Test
    public void fileWhoseMd5TheTerminalRefusesEndsInAnErrorState() throws Exception {
        byte[] held = new byte[50];
        held[9] = 1;
        profile.upgrade.hold(7, 50, held);
        upgrade(new byte[50]);
        assertTrue(Vehicle.waitFor(() -> states.contains(1), 20000));
        assertEquals(0, profile.upgrade.restarts);
    }

    @Test
    public void upgradeAfterACancelRuns() throws Exception {
        UeUpgradeManager.getDefault().cancelUeUpgrade();
        upgrade(new byte[30]);
        assertTrue(Vehicle.waitFor(() -> profile.upgrade.restarts == 1, 20000));
    }
}
