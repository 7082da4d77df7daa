package com.garvatec.ble.toolbox;

import com.garvatec.ble.v;
import com.garvatec.ble.w;

/**
 * The listener types under the names the services use.
 */
public class Response {
    public interface Listener<T> extends w<T> {
    }

    public interface ErrorListener extends v {
    }
}
