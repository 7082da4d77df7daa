/*
 * Stand-in for the vehicle (a device): a BLE peripheral plugged into Robolectric's Bluetooth
 * shadows, so that the app's and the SDK's real BLE code (plain android.bluetooth BluetoothGatt,
 * RxAndroidBle) scans, connects, reads, writes and gets notifications from it. What it says is
 * up to its profiles (see Profile).
 */
package com.garvivex.stubs.vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLocationManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The stand-in vehicle. Use from a Robolectric test's main thread:
 * <pre>
 *   Vehicle vehicle = new Vehicle("C0:00:00:00:00:01", "YD-0001").add(new SomeProfile()).start();
 *   ... run the client code ...
 *   Vehicle.waitFor(() -> condition, 5000);   // idles the main looper while waiting
 *   vehicle.stop();
 * </pre>
 * Once started it advertises its name every 100 ms to every legacy LeScanCallback the shadow
 * adapters hold (RxAndroidBle 1.4.3 scans with those; a plain client calls startLeScan), accepts
 * each BluetoothGatt a client opens to its address, serves its profiles' services there, and
 * connects 50 ms later from its own thread. Reads are answered at once by the owning profile;
 * writes are acknowledged at once (by the shadow) and then handed to the profile on the
 * vehicle's thread; notifications go only to clients that wrote the 0x2902 descriptor.
 * {@link #setAbsent(boolean)} makes it vanish (no advertising, connections never complete, writes
 * unanswered); {@link #disconnect()} drops every link from the vehicle's side. One vehicle per
 * address at a time; a client (e.g. an RxBleClient shared by all tests) may keep the adapter and
 * devices of an earlier test: they still reach the vehicle started now.
 */
public class Vehicle {

    /** The client characteristic configuration descriptor. */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int RSSI = -60;
    private static final long ADVERTISE_MS = 100;
    private static final long CONNECT_DELAY_MS = 50;
    private static final long TICK_MS = 1000;

    /**
     * The started vehicles by address. Every device object a vehicle configures routes new
     * connections through this, so a client holding a device from an earlier test (a shared
     * RxBleClient caches its devices) still reaches the vehicle started now at that address.
     */
    private static final Map<String, Vehicle> STARTED = new ConcurrentHashMap<>();

    /**
     * The adapters of this and earlier tests: a shared RxBleClient keeps scanning on the adapter
     * of the test that created it, so the vehicle advertises to the scan callbacks of each.
     */
    private static final Set<BluetoothAdapter> ADAPTERS = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<BluetoothAdapter, Boolean>()));

    private final String mac;
    private final String name;
    private final List<Profile> profiles = new CopyOnWriteArrayList<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    private volatile boolean absent;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private ScheduledExecutorService thread;

    /** A vehicle with this address (upper-case, "AA:BB:CC:DD:EE:FF") advertising this name. */
    public Vehicle(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    /** Adds a profile (before {@link #start()}). */
    public Vehicle add(Profile profile) {
        profile.vehicle = this;
        profiles.add(profile);
        return this;
    }

    /**
     * Plugs the vehicle into the shadows: Bluetooth on, location and Bluetooth permissions
     * granted, location providers on, the device's name, type and connection interceptor set;
     * then starts advertising.
     */
    public Vehicle start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        ADAPTERS.add(adapter);
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(Vehicle::route);
        STARTED.put(mac, this);
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "vehicle " + name);
            t.setDaemon(true);
            return t;
        });
        thread.scheduleWithFixedDelay(guarded(this::advertise), 0, ADVERTISE_MS, TimeUnit.MILLISECONDS);
        thread.scheduleWithFixedDelay(guarded(this::tick), TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
        return this;
    }

    /** Stops the vehicle's thread (advertising, answers, notifications). */
    public void stop() {
        STARTED.remove(mac, this);
        if (thread != null) {
            thread.shutdownNow();
        }
    }

    /** An absent vehicle doesn't advertise, never completes a connection and answers no write. */
    public void setAbsent(boolean absent) {
        this.absent = absent;
    }

    /** The vehicle drops every connection (the clients get STATE_DISCONNECTED). */
    public void disconnect() {
        run(() -> {
            for (Link link : links) {
                if (link.connected()) {
                    shadowOf(link.gatt).notifyDisconnection(mac);
                }
            }
        });
    }

    /** Whether a client is connected. */
    public boolean isConnected() {
        for (Link link : links) {
            if (link.connected()) {
                return true;
            }
        }
        return false;
    }

    /** Notifies the value on the characteristic to each connected client that subscribed. */
    public void send(UUID characteristic, byte[] value) {
        final byte[] copy = value.clone();
        run(() -> {
            for (Link link : links) {
                link.notify(characteristic, copy);
            }
        });
    }

    public String getName() {
        return name;
    }

    /** The shadowed BluetoothDevice for this vehicle's address. */
    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Waits up to timeoutMs for the condition, running the main looper's due tasks meanwhile (so
     * broadcasts and AndroidSchedulers.mainThread() work gets done; the looper's clock is not
     * advanced, so delayed tasks stay pending). Call on the test's thread.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private void run(Runnable task) {
        try {
            thread.execute(guarded(task));
        } catch (RejectedExecutionException e) {
            // stopped: the vehicle says nothing more
        }
    }

    private static Runnable guarded(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                // A scheduled task that throws is never run again; the vehicle keeps going.
                t.printStackTrace();
            }
        };
    }

    private void advertise() {
        if (absent) {
            return;
        }
        List<BluetoothAdapter> adapters;
        synchronized (ADAPTERS) {
            adapters = new ArrayList<>(ADAPTERS);
        }
        List<BluetoothAdapter.LeScanCallback> callbacks = new ArrayList<>();
        for (BluetoothAdapter each : adapters) {
            while (true) {
                try {
                    callbacks.addAll(new ArrayList<>(shadowOf(each).getLeScanCallbacks()));
                    break;
                } catch (ConcurrentModificationException | ArrayIndexOutOfBoundsException e) {
                    // a client is registering right now (the set is a plain HashSet): try again
                }
            }
        }
        byte[] record = scanRecord();
        for (BluetoothAdapter.LeScanCallback callback : callbacks) {
            callback.onLeScan(device, RSSI, record);
        }
    }

    /** Flags and the complete local name, padded as a 62-byte advertisement + scan response. */
    private byte[] scanRecord() {
        byte[] nameBytes = name.getBytes(Charset.forName("UTF-8"));
        byte[] record = new byte[62];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        int length = Math.min(nameBytes.length, record.length - 5);
        record[3] = (byte) (length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, length);
        return record;
    }

    private void tick() {
        if (!absent && isConnected()) {
            for (Profile profile : profiles) {
                profile.tick();
            }
        }
    }

    private static void route(BluetoothGatt gatt) {
        Vehicle vehicle = STARTED.get(gatt.getDevice().getAddress());
        if (vehicle != null) {
            vehicle.accept(gatt);
        }
    }

    /** A client opened a BluetoothGatt to this address (runs on the client's thread). */
    private void accept(BluetoothGatt gatt) {
        if (absent) {
            return;
        }
        Link link = new Link(gatt, shadowOf(gatt).getGattCallback());
        Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
        for (Profile profile : profiles) {
            Profile.Layout layout = new Profile.Layout();
            profile.declare(layout);
            for (int i = 0; i < layout.entries.size(); i++) {
                UUID serviceUuid = layout.entries.get(i)[0];
                BluetoothGattService service = services.get(serviceUuid);
                if (service == null) {
                    service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    services.put(serviceUuid, service);
                }
                int properties = layout.properties.get(i);
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                        layout.entries.get(i)[1], properties,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                // the shadow answers a read only of a characteristic holding a value
                characteristic.setValue(new byte[0]);
                if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                    shadowOf(gatt).allowCharacteristicNotification(characteristic);
                }
                service.addCharacteristic(characteristic);
                link.owners.put(characteristic, profile);
            }
        }
        for (BluetoothGattService service : services.values()) {
            shadowOf(gatt).addDiscoverableService(service);
        }
        shadowOf(gatt).setGattCallback(link);
        // Not added to ShadowBluetoothManager's connected devices: that list can't drop a device,
        // and after the vehicle disconnects RxAndroidBle's DisconnectOperation would then wait out
        // its 10 s timeout for a callback the shadow never gives, holding up its whole queue.
        links.add(link);
        try {
            thread.schedule(guarded(() -> {
                if (!absent) {
                    shadowOf(gatt).notifyConnection(mac);
                }
            }), CONNECT_DELAY_MS, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // stopped meanwhile: the connection never completes
        }
    }

    /** One client's BluetoothGatt: passes the shadow's callbacks on and sees the client's writes. */
    private final class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback client;
        final Map<BluetoothGattCharacteristic, Profile> owners = new HashMap<>();
        final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();
        volatile boolean connected;

        Link(BluetoothGatt gatt, BluetoothGattCallback client) {
            this.gatt = gatt;
            this.client = client;
        }

        /** Connected, and neither disconnected nor closed by the client since. */
        boolean connected() {
            return connected && shadowOf(gatt).isConnected();
        }

        void notify(UUID uuid, byte[] value) {
            if (!connected() || !subscribed.contains(uuid)) {
                return;
            }
            for (BluetoothGattCharacteristic characteristic : owners.keySet()) {
                if (characteristic.getUuid().equals(uuid)) {
                    characteristic.setValue(value);
                    client.onCharacteristicChanged(gatt, characteristic);
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (!connected) {
                links.remove(this);
            }
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            client.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            client.onCharacteristicRead(g, c, answer(c), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            answer(c);
            client.onCharacteristicRead(g, c, status);
        }

        private byte[] answer(BluetoothGattCharacteristic c) {
            Profile profile = owners.get(c);
            byte[] value = profile == null ? null : profile.read(c.getUuid());
            value = value == null ? new byte[0] : value.clone();
            c.setValue(value);
            return value;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            final byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            client.onCharacteristicWrite(g, c, status);
            final Profile profile = owners.get(c);
            if (profile != null && !absent) {
                run(() -> profile.write(c.getUuid(), value));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            final BluetoothGattCharacteristic c = d.getCharacteristic();
            boolean on = false;
            if (CLIENT_CONFIG.equals(d.getUuid()) && c != null) {
                byte[] value = d.getValue();
                on = value != null && !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                if (on) {
                    subscribed.add(c.getUuid());
                } else {
                    subscribed.remove(c.getUuid());
                }
            }
            client.onDescriptorWrite(g, d, status);
            final Profile profile = c == null ? null : owners.get(c);
            if (on && profile != null && !absent) {
                run(() -> profile.subscribed(c.getUuid()));
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            client.onDescriptorRead(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            client.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            client.onReadRemoteRssi(g, rssi, status);
        }
    }
}
