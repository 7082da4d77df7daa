package com.garvatec.ble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class AuthCodeTest {

    @Test
    public void base64CodeDecodes() throws Exception {
        // Base64 of the bytes 0..15: a 16-byte code, the same as the vehicle profile's key in
        // RkBluetoothClientTest.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
                AuthCode.decode("AAECAwQFBgcICQoLDA0ODw=="));
    }

    @Test(expected = IllegalAuthCodeError.class)
    public void illegalCodeIsRefused() throws Exception {
        // Text that doesn't decode must raise IllegalAuthCodeError.
        AuthCode.decode("not an auth code");
    }
}
