package com.garvatec.ble;

import com.garvatec.ble.toolbox.protocol.CGGattAttributes;

import org.junit.Test;

import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class FrameTest {

    @Test
    public void commandParameterAndReplyForms() {
        assertArrayEquals(new byte[]{17}, Frame.command(17));
        // Parameter form: type, item, value length, value bytes. true is encoded as 1.
        assertArrayEquals(new byte[]{1, 15, 1, 1}, Frame.parameter(1, 15, Frame.toBytes(Frame.toByte(true))));
        // Item 241 goes out unsigned as 0xF1.
        assertArrayEquals(new byte[]{0, (byte) 0xF1, 1, 2}, Frame.parameter(0, 241, new byte[]{2}));
        // A null value gives length 0 and no value bytes.
        assertArrayEquals(new byte[]{0, 23, 0}, Frame.parameter(0, 23, null));
        // Skips the 3 header bytes and takes the 2 bytes the length names. The trailing 7 is
        // ignored.
        assertArrayEquals(new byte[]{9, 8}, Frame.replyBody(new byte[]{0, 23, 2, 9, 8, 7}));
    }

    @Test
    public void targetRoundTrip() {
        // The target packs a MAC and a characteristic UUID; both must be recovered unchanged.
        String target = TargetBuilder.build("AA:BB:CC:DD:EE:FF", CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        assertEquals("AA:BB:CC:DD:EE:FF", TargetUtil.getMacAddress(target));
        assertEquals(UUID.fromString(CGGattAttributes.SPIRIT_KEYFUNC), TargetUtil.getUuid(target));
    }
}
