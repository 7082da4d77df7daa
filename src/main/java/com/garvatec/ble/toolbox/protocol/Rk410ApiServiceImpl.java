package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.RequestQueue;

import java.util.HashMap;

/**
 * The terminal's first service: what its subscribe actions (Rk410ApiServiceImpl$N and the
 * *OnSubscribe classes) use, the queue, the requests in flight by key and the auth code creator.
 */
public class Rk410ApiServiceImpl {

    RequestQueue mRequestQueue;

    final HashMap allRequest = new HashMap();

    AuthCodeCreator mAuthCodeCreator;

    public Rk410ApiServiceImpl(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }
}
