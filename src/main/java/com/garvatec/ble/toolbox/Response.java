package com.garvatec.ble.toolbox;

/**
 * The listeners of a request: one receives its parsed response, the other the error that ended it.
 */
public class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        /**
         * Takes VolleyError, so any BleError can be passed, as RequestQueue does.
         */
        void onErrorResponse(VolleyError error);
    }
}
