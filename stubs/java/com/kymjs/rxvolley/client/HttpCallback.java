// Stand-in for RxVolley's HttpCallback (RxVolley is served by no registry): told the reply's
// body on a 2xx status, else the status (-1 when no reply came) and the body or error message.
package com.kymjs.rxvolley.client;

public abstract class HttpCallback {

    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }
}
