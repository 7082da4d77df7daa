/*
 * Part of the stand-in for the vehicle (a device; see Vehicle): the profile that answers the
 * SDK's (com.garvatec) service from its own small state: remote control, status, faults,
 * firmware versions, remote controllers, parameters by item, auth.
 */
package com.garvivex.stubs.vehicle;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The vehicle's side of the SDK's service. Frames: a remote control command is [command] and is
 * answered [result]; a parameter frame is [0 read or 1 write, item, length, body...] and is
 * answered with the same header and the item's bytes (read) or the result byte (write); the auth
 * code is answered [result, the client's address (6 bytes)]. Results: 0 success, 1 refused.
 * Commands before a successful auth go unanswered.
 */
public class SdkProfile extends Profile {
    static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    static final UUID STATUS = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    static final UUID FAULTS = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    static final UUID KEYFUNC = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    static final UUID PARAM = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    static final UUID UPGRADE = UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb");
    static final UUID AUTH = UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb");
    static final int ITEM_REMOTE_CONTROLLERS = 12;
    static final int ITEM_FIRMWARE_VERSION = 241;

    private final byte[] authCode;
    private boolean authenticated;
    public boolean locked = true;
    public boolean powered;
    public boolean boxOpen;
    public int finds;
    /** Battery percentage and total mileage, as the status reports them. */
    public int charge = 80;
    public int mileage = 1234;
    /** One byte a part, 0 good. */
    public final byte[] faults = new byte[26];
    /** Parameter items' bytes by item. */
    public final Map<Integer, byte[]> items = new HashMap<>();
    /** Remote controller slots: [index, address (6 bytes)]. */
    public final byte[][] remoteControllers = new byte[4][7];
    /** Firmware version (major, minor, patch), the same for every module. */
    public byte[] firmwareVersion = {1, 2, 3};
    /** The client's address as the vehicle reports it after auth. */
    private final byte[] clientAddress = {2, 0, 0, 0, 0, 0};
    /** The terminal's side of the firmware upgrade, which gets the upgrade frames. */
    public final UpgradeProfile upgrade = new UpgradeProfile();

    /** A vehicle that accepts its own 16-byte auth code and the common one (16 zero bytes). */
    public SdkProfile(byte[] authCode) {
        this.authCode = authCode.clone();
        // customer parameters: gear 1, light off after 30 s, red mood light, light from 07:00 to 19:00
        items.put(23, new byte[]{1, 0, 30, 0, (byte) 0xFF, 0, 0, 7, 0, 19, 0});
        items.put(14, new byte[]{1});
        for (int i = 0; i < remoteControllers.length; i++) {
            remoteControllers[i][0] = (byte) i;
        }
    }

    @Override
    protected void declare(Layout layout) {
        layout.characteristic(SERVICE, STATUS, PROPERTY_READ)
                .characteristic(SERVICE, FAULTS, PROPERTY_READ);
        for (UUID uuid : new UUID[]{KEYFUNC, PARAM, UPGRADE, AUTH}) {
            layout.characteristic(SERVICE, uuid, PROPERTY_WRITE | PROPERTY_NOTIFY);
        }
    }

    @Override
    protected synchronized byte[] read(UUID characteristic) {
        if (STATUS.equals(characteristic)) {
            return ByteBuffer.allocate(5).put((byte) charge).putInt(mileage).array();
        }
        return FAULTS.equals(characteristic) ? faults.clone() : null;
    }

    @Override
    protected synchronized void write(UUID characteristic, byte[] value) {
        if (AUTH.equals(characteristic)) {
            authenticated = Arrays.equals(value, authCode) || Arrays.equals(value, new byte[16]);
            byte[] reply = new byte[7];
            reply[0] = (byte) (authenticated ? 0 : 1);
            System.arraycopy(clientAddress, 0, reply, 1, 6);
            send(AUTH, reply);
        } else if (authenticated && KEYFUNC.equals(characteristic) && value.length > 0) {
            send(KEYFUNC, new byte[]{(byte) (command(value[0]) ? 0 : 1)});
        } else if (authenticated && PARAM.equals(characteristic) && value.length >= 3) {
            int item = value[1] & 0xFF;
            byte[] body = Arrays.copyOfRange(value, 3, value.length);
            byte[] answer = value[0] == 0 ? readItem(item, body) : new byte[]{(byte) (writeItem(item, body) ? 0 : 1)};
            byte[] reply = new byte[3 + answer.length];
            reply[0] = value[0];
            reply[1] = value[1];
            reply[2] = (byte) answer.length;
            System.arraycopy(answer, 0, reply, 3, answer.length);
            send(PARAM, reply);
        } else if (authenticated && UPGRADE.equals(characteristic) && value.length > 0) {
            send(UPGRADE, upgrade.write(value));
        }
    }

    private boolean command(int command) {
        switch (command) {
            case 0: locked = true; return true;
            case 1: locked = false; return true;
            case 2: boxOpen = true; return true;
            case 3: powered = true; return true;
            case 4: powered = false; return true;
            case 5: finds++; return true;
            default: return false;
        }
    }

    private byte[] readItem(int item, byte[] body) {
        if (item == ITEM_FIRMWARE_VERSION) {
            return firmwareVersion.clone();
        }
        if (item == ITEM_REMOTE_CONTROLLERS) {
            int first = body.length > 0 ? body[0] : 0;
            int count = Math.min(body.length > 1 ? body[1] : 1, remoteControllers.length - first);
            byte[] slots = new byte[7 * Math.max(count, 0)];
            for (int i = 0; i < count; i++) {
                System.arraycopy(remoteControllers[first + i], 0, slots, 7 * i, 7);
            }
            return slots;
        }
        byte[] stored = items.get(item);
        return stored == null ? new byte[0] : stored.clone();
    }

    private boolean writeItem(int item, byte[] body) {
        if (item == ITEM_REMOTE_CONTROLLERS) {
            if (body.length != 7 || body[0] < 0 || body[0] >= remoteControllers.length) {
                return false;
            }
            remoteControllers[body[0]] = body.clone();
            return true;
        }
        items.put(item, body.clone());
        return true;
    }
}
