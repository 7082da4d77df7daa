package com.garvatec.ble;

/**
 * Success listener: receives a request's parsed response.
 */
public interface w<T> {
    void onResponse(T response);
}
