/*
 * Part of the stand-in for the vehicle (a device; see Vehicle): the terminal's side of the SDK's
 * firmware upgrade, to which the SDK's profile hands the frames written to the upgrade
 * characteristic. It checks what it gets: each package's CRC16, the file's MD5, then the restart.
 */
package com.garvivex.stubs.vehicle;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Upgrade frames are [command, body...]: 1 request (version 4, file length 4, package KB 2, frame
 * length 2, force 1), answered [result, bytes held 4] (1 start afresh, 2 resume from the bytes
 * held); 2 package start (number 2, size 4, file offset 4); 3 frame data; 4 package end (number 2,
 * CRC16 2); 5 MD5 check (16 bytes); 6 restart. These are answered [result, reason]: 1 accepted, 0
 * refused, with the reason of a refused package end (1 CRC, 3 size, 4 number).
 */
public class UpgradeProfile {
    /** The firmware the terminal runs, its bytes, and how often it restarted into new firmware. */
    public int firmwareVersion;
    public byte[] installed;
    public int restarts;

    private int version = -1;
    private int length;
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int packageNo = -1;
    private int packageSize;
    private final ByteArrayOutputStream pkg = new ByteArrayOutputStream();
    private boolean checked;

    /** The terminal holds these bytes of that firmware from an upgrade that never finished. */
    public synchronized void hold(int version, int length, byte[] held) {
        this.version = version;
        this.length = length;
        image.reset();
        image.write(held, 0, held.length);
    }

    /** The answer to an upgrade frame. */
    synchronized byte[] write(byte[] frame) {
        ByteBuffer body = ByteBuffer.wrap(frame, 1, frame.length - 1);
        switch (frame[0]) {
            case 1: {
                int v = body.getInt();
                int len = body.getInt();
                checked = false;
                if (v == version && len == length && image.size() > 0) {
                    return ByteBuffer.allocate(5).put((byte) 2).putInt(image.size()).array();
                }
                version = v;
                length = len;
                image.reset();
                return new byte[]{1, 0, 0, 0, 0};
            }
            case 2:
                packageNo = body.getShort() & 0xFFFF;
                packageSize = body.getInt();
                pkg.reset();
                return result(version >= 0 && body.getInt() == image.size(), 0);
            case 3:
                pkg.write(frame, 1, frame.length - 1);
                return result(packageNo >= 0, 0);
            case 4: {
                int no = body.getShort() & 0xFFFF;
                int crc = body.getShort() & 0xFFFF;
                int reason = no != packageNo ? 4 : pkg.size() != packageSize ? 3 : crc != crc16(pkg.toByteArray()) ? 1 : 0;
                if (reason == 0) {
                    image.write(pkg.toByteArray(), 0, pkg.size());
                }
                packageNo = -1;
                return result(reason == 0, reason);
            }
            case 5:
                checked = image.size() == length
                        && Arrays.equals(Arrays.copyOfRange(frame, 1, frame.length), md5(image.toByteArray()));
                return result(checked, 0);
            case 6:
                if (checked) {
                    firmwareVersion = version;
                    installed = image.toByteArray();
                    restarts++;
                    version = -1;
                    image.reset();
                    checked = false;
                    return result(true, 0);
                }
                return result(false, 0);
            default:
                return result(false, 0);
        }
    }

    private static byte[] result(boolean accepted, int reason) {
        return new byte[]{(byte) (accepted ? 1 : 0), (byte) reason};
    }

    /** CRC-16/CCITT: polynomial 0x1021 from 0xFFFF. */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            for (int bit = 7; bit >= 0; bit--) {
                boolean top = ((crc >> 15) & 1) != ((b >> bit) & 1);
                crc = (crc << 1) & 0xFFFF;
                if (top) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
