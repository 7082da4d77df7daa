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
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Subscription;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UeUpgradeManagerTest {
    private static final String MAC = "C0:00:00:00:00:04";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final SdkProfile profile = new SdkProfile(new byte[16]);
    /**
     * The subscription adds to these lists while the test thread polls them in waitFor, so
     * copy-on-write lists keep reads from failing mid-add.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<Double> progress = new CopyOnWriteArrayList<>();
    private final List<Object> errors = new CopyOnWriteArrayList<>();
    /**
     * Kept so tearDown can restore the default after the test that switches to a comma locale.
     */
    private final Locale locale = Locale.getDefault();
    private Vehicle vehicle;
    private RkBluetoothClient client;
    private Subscription subscription;

    @Before
    public void setUp() {
        vehicle = new Vehicle(MAC, "RK-0004").add(profile).start();
        client = RkBluetoothClient.create(RuntimeEnvironment.getApplication());
        // Every auth-code request is answered at once with a fixed code, so the upgrade never
        // waits on one.
        client.getGarvivexApiService().setAuthCodeCreator(callBack -> callBack.postAuthCode("AAAAAAAAAAAAAAAAAAAAAA==", 0, null));
    }

    @After
    public void tearDown() {
        // Every test calls upgrade, so subscription is set here; a test without an upgrade would
        // fail at this line.
        subscription.unsubscribe();
        Locale.setDefault(locale);
        client.disconnect();
        vehicle.stop();
    }

    private void upgrade(byte[] firmware) throws Exception {
        upgrade(UeUpgradeManager.getDefault(), firmware, MAC);
    }

    /** Starts an upgrade, then follows the manager's state stream as a caller does. */
    private void upgrade(UeUpgradeManager manager, byte[] firmware, String mac) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), firmware);
        UpgradeUe ue = new UpgradeUe();
        ue.setMacAddress(mac);
        ue.setUpgradeFile(file);
        ue.setFirmwareVersion(7);
        // Cleared per run so assertions on the last progress see only this run; errors are kept
        // across runs.
        states.clear();
        progress.clear();
        GarvivexApiService service = client.getGarvivexApiService();
        manager.startUeUpgrade((Rk410ApiService) service, ue);
        // Drops the previous run's subscription so two subscribers don't both append to the same
        // lists.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = manager.subscribeUpgradeObservable().subscribe(state -> {
            states.add(((UeUpgradeResult) state).getState());
            progress.add(((UeUpgradeResult) state).getProgress());
        }, errors::add);
    }

    @Test
    public void upgradeReachesFullProgressAndTheTerminalRestartsIntoTheFile() throws Exception {
        // Fifty bytes more than one package, so the transfer needs a full package and a partial
        // last one.
        byte[] firmware = new byte[UeUpgradeManager.PACKAGE_SIZE + 50];
        for (int i = 0; i < firmware.length; i++) {
            // A varying pattern, so a dropped, repeated or reordered package shows up in the
            // installed bytes.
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
        // The held file differs from the uploaded all-zero file only at byte 9, so their MD5s
        // differ; state 1 is what this test waits for as the error.
        byte[] held = new byte[50];
        held[9] = 1;
        profile.upgrade.hold(7, 50, held);
        upgrade(new byte[50]);
        assertTrue(Vehicle.waitFor(() -> states.contains(1), 20000));
        assertEquals(0, profile.upgrade.restarts);
    }

    @Test
    public void upgradeAfterACancelRuns() throws Exception {
        // Cancelling with nothing running must not keep the shared manager from starting the next
        // run.
        UeUpgradeManager.getDefault().cancelUeUpgrade();
        upgrade(new byte[30]);
        assertTrue(Vehicle.waitFor(() -> profile.upgrade.restarts == 1, 20000));
    }

    @Test
    public void upgradeAfterAFailedRunReportsItsProgress() throws Exception {
        // The held file is 40 bytes against an upload of 30, so this first run fails; the second
        // run must still reach progress 1.0.
        profile.upgrade.hold(7, 30, new byte[40]);
        upgrade(new byte[30]);
        assertTrue(Vehicle.waitFor(() -> !errors.isEmpty(), 20000));
        upgrade(new byte[31]);
        assertTrue(Vehicle.waitFor(() -> profile.upgrade.restarts == 1, 20000));
        assertEquals(1.0, progress.get(progress.size() - 1), 0);
    }

    @Test
    public void startsWhileAnUpgradeRunsLeaveItToItsDevice() throws Exception {
        byte[] firmware = new byte[UeUpgradeManager.PACKAGE_SIZE + 50];
        // The second start repeats the device already upgrading, and the third names another
        // device; only the first run may restart the terminal.
        upgrade(firmware);
        upgrade(firmware);
        upgrade(UeUpgradeManager.getDefault(), firmware, "C0:00:00:00:00:05");
        assertTrue(Vehicle.waitFor(() -> profile.upgrade.restarts == 1, 20000));
        // Waits the whole four seconds to make sure no second restart follows.
        assertFalse(Vehicle.waitFor(() -> profile.upgrade.restarts > 1, 4000));
    }

    @Test
    public void progressIsReadUnderACommaLocale() throws Exception {
        // Germany writes decimals with a comma. A fresh manager under this locale must finish with
        // no error.
        Locale.setDefault(Locale.GERMANY);
        upgrade(new UeUpgradeManager(), new byte[30], MAC);
        assertTrue(Vehicle.waitFor(() -> profile.upgrade.restarts == 1, 20000));
        assertTrue(errors.isEmpty());
    }
}
