package com.garvatec.ble;

/**
 * Hex text to bytes and back.
 */
public class HexUtil {
    public static byte[] hexToBytes(String hex) {
        // An odd last character is dropped; a pair that isn't hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Always two upper-case digits per byte, e.g. -1 gives "FF".
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
