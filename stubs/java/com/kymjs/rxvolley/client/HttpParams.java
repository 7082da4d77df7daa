// Stand-in for RxVolley's HttpParams (RxVolley is served by no registry): the request's body.
package com.kymjs.rxvolley.client;

public class HttpParams {

    private String jsonParams;

    public void putJsonParams(String json) {
        jsonParams = json;
    }

    public String getJsonParams() {
        return jsonParams;
    }
}
