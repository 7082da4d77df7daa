package com.garvatec.ble;

import java.util.Arrays;

/**
 * Frame codec. A command is [command, body...]. A parameter frame is [0 read or 1 write, item,
 * body length, body...]; the vehicle answers with the same header, a read with the item's bytes
 * as body, a write with its result (0 success) as the one body byte, byte 3.
 */
public class Frame {

    /**
     * A command with no body is just the command byte, e.g. [3].
     */
    public static byte[] command(int command) {
        return command(command, new byte[0]);
    }

    public static byte[] command(int command, byte[] body) {
        byte[] frame = new byte[1 + body.length];
        frame[0] = (byte) command;
        System.arraycopy(body, 0, frame, 1, body.length);
        return frame;
    }

    public static byte[] parameter(int readOrWrite, int item, byte[] body) {
        // A null body gives a header-only frame: a read of item 3 is [0, 3, 0].
        int length = body == null ? 0 : body.length;
        byte[] frame = new byte[3 + length];
        frame[0] = (byte) readOrWrite;
        frame[1] = (byte) item;
        // Bodies must fit in 255 bytes; the length byte keeps only the low eight bits.
        frame[2] = (byte) length;
        if (body != null) {
            System.arraycopy(body, 0, frame, 3, length);
        }
        return frame;
    }

    /**
     * The body of a parameter reply.
     */
    public static byte[] replyBody(byte[] reply) {
        // The length is read unsigned, so 0xC8 means 200; a reply shorter than it states is padded
        // with zeros.
        return Arrays.copyOfRange(reply, 3, 3 + (reply[2] & 0xFF));
    }

    public static byte toByte(boolean on) {
        return (byte) (on ? 1 : 0);
    }

    public static byte[] toBytes(byte value) {
        return new byte[]{value};
    }
}
