/*
 * Part of the stand-in for the vehicle (a device; see Vehicle): a profile is one protocol the
 * vehicle speaks over BLE, i.e. its GATT services and characteristics and how it answers reads
 * and writes (possibly by notifying). A Vehicle carries one or more profiles.
 */
package com.garvivex.stubs.vehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One protocol of the stand-in vehicle. Subclasses keep their own state and override what they
 * use:
 * <ul>
 * <li>{@link #declare(Layout)}: the GATT layout, asked once per client connection;</li>
 * <li>{@link #read(UUID)}: the answer to a read (runs on the reading client's thread);</li>
 * <li>{@link #write(UUID, byte[])}: a client's write, after the write was acknowledged (runs on
 * the vehicle's thread); answer with {@link #send(UUID, byte[])};</li>
 * <li>{@link #subscribed(UUID)}: a client turned a characteristic's notifications on;</li>
 * <li>{@link #tick()}: once a second while a client is connected (periodic data).</li>
 * </ul>
 * Reads and writes may come from different threads: keep the state's methods synchronized.
 */
public abstract class Profile {

    /** The vehicle carrying this profile, set by {@link Vehicle#add(Profile)}. */
    Vehicle vehicle;

    /** Declares this profile's services and characteristics into the layout. */
    protected abstract void declare(Layout layout);

    /** The value a client reads from the characteristic; null reads as empty. */
    protected byte[] read(UUID characteristic) {
        return new byte[0];
    }

    /** A client wrote the value to the characteristic. */
    protected void write(UUID characteristic, byte[] value) {
    }

    /** A client enabled notifications (or indications) of the characteristic. */
    protected void subscribed(UUID characteristic) {
    }

    /** Called once a second on the vehicle's thread while a client is connected. */
    protected void tick() {
    }

    /**
     * Notifies the value on the characteristic to each connected client that enabled its
     * notifications. Delivered in order on the vehicle's thread.
     */
    protected final void send(UUID characteristic, byte[] value) {
        vehicle.send(characteristic, value);
    }

    /** The vehicle carrying this profile (to disconnect it, for instance). */
    protected final Vehicle vehicle() {
        return vehicle;
    }

    /** A profile's GATT layout: characteristics by service. */
    public static final class Layout {
        final List<UUID[]> entries = new ArrayList<>();
        final List<Integer> properties = new ArrayList<>();

        /**
         * Declares a characteristic of a primary service. Properties are
         * BluetoothGattCharacteristic.PROPERTY_* bits; a characteristic with NOTIFY or INDICATE
         * gets its 0x2902 (client configuration) descriptor.
         */
        public Layout characteristic(UUID service, UUID characteristic, int properties) {
            entries.add(new UUID[]{service, characteristic});
            this.properties.add(properties);
            return this;
        }
    }
}
