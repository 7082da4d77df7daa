package com.garvatec.ble;

import com.garvatec.ble.toolbox.VolleyError;

/**
 * Error listener: receives the error that ended a request.
 */
public interface v {
    void onErrorResponse(VolleyError error);
}
