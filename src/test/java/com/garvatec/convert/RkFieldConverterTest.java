package com.garvatec.convert;

import com.garvatec.ble.toolbox.protocol.model.GarvivexCustParameter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class RkFieldConverterTest {

    @Test
    public void custParameterRoundTrip() throws Exception {
        GarvivexCustParameter parameter = new GarvivexCustParameter();
        parameter.setGearsType(2);
        parameter.setDelayCloseLight(300);
        parameter.setThreeColorLampSupport("ff00ff");
        parameter.setTimingStartTime("07:00");
        parameter.setTimingEndTime("18:30");
        byte[] bytes = RkFieldConverter.entity2bytes(parameter);
        // The eleven bytes come in this order: gear 2, then light delay 300 as two big-endian
        // bytes (1 * 256 + 44), then colour "ff00ff" as four bytes (0, FF, 0, FF), then hour and
        // minute of each time (7, 0 and 18, 30).
        assertArrayEquals(new byte[]{2, 1, 44, 0, (byte) 0xFF, 0, (byte) 0xFF, 7, 0, 18, 30}, bytes);

        GarvivexCustParameter back = RkFieldConverter.bytes2entity(new GarvivexCustParameter(), bytes);
        assertEquals(2, back.getGearsType());
        assertEquals(300, back.getDelayCloseLight());
        // The colour comes back as eight upper-case hex digits, so a six-digit lower-case value
        // does not come back as it was set.
        assertEquals("00FF00FF", back.getThreeColorLampSupport());
        assertEquals("07:00", back.getTimingStartTime());
        assertEquals("18:30", back.getTimingEndTime());
    }

    @Test(expected = FieldConvertException.class)
    public void tooFewBytes() throws Exception {
        // Ten bytes is one fewer than the eleven the entity spans, so this must fail as a
        // conversion error.
        RkFieldConverter.bytes2entity(new GarvivexCustParameter(), new byte[10]);
    }

    @Test(expected = FieldConvertException.class)
    public void textThatIsNoTime() throws Exception {
        GarvivexCustParameter parameter = new GarvivexCustParameter();
        parameter.setTimingStartTime("7 o'clock");
        RkFieldConverter.entity2bytes(parameter);
    }

    static class Unusable {
        /**
         * An int can't hold eight bytes, so the declaration itself is refused with
         * RkFieldException, not FieldConvertException.
         */
        @RkField(position = 0, length = 8)
        int tooLong;
    }

    @Test(expected = RkFieldException.class)
    public void unusableDeclaration() throws Exception {
        RkFieldConverter.bytes2entity(new Unusable(), new byte[8]);
    }
}
