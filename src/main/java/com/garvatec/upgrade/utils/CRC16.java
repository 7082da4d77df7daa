package com.garvatec.upgrade.utils;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) of an upgrade package.
 */
public class CRC16 {
    public static short GetCrc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                // MSB first: shift left, and XOR the polynomial when bit 15 was set.
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Higher bits pile up in the int. The cast keeps the low 16.
        return (short) crc;
    }
}
