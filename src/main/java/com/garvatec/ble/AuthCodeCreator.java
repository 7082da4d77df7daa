package com.garvatec.ble;

import com.garvatec.ble.toolbox.AuthCodeDeliverer;

/**
 * Supplies the auth code for a connection, at once or later, through the deliverer.
 */
public interface AuthCodeCreator {
    /**
     * The code reaches the caller only through callBack; nothing is returned.
     */
    void getAuthCode(AuthCodeDeliverer callBack);
}
