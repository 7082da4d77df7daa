/*
 * Asks the server for the vehicle bound to a device serial number and company code, and turns the
 * reply into a BindedVehicle for the caller. The request fields are serialized to JSON and sent
 * with a GET to the listall endpoint. The HTTP callback then parses the reply, checks its error
 * code, maps the Vehicle in its data field onto a new BindedVehicle and passes that on. Every
 * failure path reports through onFetchError with a text. Nothing is stored here.
 */
package com.garvivex.newyadeatest.utils;

import com.alibaba.fastjson.JSONObject;
import com.kymjs.rxvolley.RxVolley;
import com.kymjs.rxvolley.client.HttpCallback;
import com.kymjs.rxvolley.client.HttpParams;
import com.garvivex.newyadeatest.beans.BindedVehicle;
import com.garvivex.newyadeatest.rest.ErrorCode;
import com.garvivex.newyadeatest.rest.mode.Vehicle;
import com.garvivex.newyadeatest.rest.request.ListVehicleIdRequest;
import com.garvivex.newyadeatest.support.Constants;

public class VehicleUtils {

    private static final String TAG = VehicleUtils.class.getSimpleName();
    public static long DEFAULT_GPS_VENDOR = 1;

    /**
     * Callers get either the mapped vehicle or a text describing the failure, which may be raw
     * response text, a JSON reply or a transport message.
     */
    public interface FetchBindedVehicleCallback {
        void onFetchBindedVehicle(BindedVehicle vehicle);
        void onFetchError(String info);
    }

    /**
     * Returns at once, and the result arrives later through the callback.
     */
    public static void fetchBindedVehicleWithoutSave(String sn, String snCpy, final FetchBindedVehicleCallback callback) {
        ListVehicleIdRequest request = new ListVehicleIdRequest();
        request.sn = sn;
        request.sncpy = snCpy;
        String jsonParam = JSONObject.toJSONString(request);
        String url = Constants.BASE_URI + "/listall.yd";

        HttpParams params = new HttpParams();
        params.putJsonParams(jsonParam);
        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                JSONObject rootObj;
                try {
                    rootObj = JSONObject.parseObject(t);
                } catch (RuntimeException e) {
                    rootObj = null;
                }
                // A body that is empty or not a JSON object is handed on to onFetchError as it came.
                if (rootObj == null) {
                    callback.onFetchError(t);
                    return;
                }
                // Because the constant is the receiver of equals, a reply with no errorCode field
                // counts as a failure rather than throwing.
                String errorCode = rootObj.getString("errorCode");
                if (ErrorCode.SUCCESS.equals(errorCode)) {
                    // The data field is read as a string and then parsed a second time into a
                    // Vehicle.
                    String dataString = rootObj.getString("data");
                    Vehicle vehicle = JSONObject.parseObject(dataString, Vehicle.class);
                    // No vehicle in the data (none bound) is an error too.
                    if (vehicle == null) {
                        callback.onFetchError(rootObj.toJSONString());
                        return;
                    }

                    // Fields are copied one by one, so a field added to Vehicle reaches
                    // BindedVehicle only if it is also copied here.
                    BindedVehicle bv = new BindedVehicle();
                    bv.snId = vehicle.snId;
                    bv.snCpy = vehicle.snCpy;
                    bv.snPassword = vehicle.snPassword;
                    bv.controllerId = vehicle.controllerId;
                    bv.controllerPassword = vehicle.controllerPassword;
                    bv.controllerAddress = vehicle.controllerAddress;
                    bv.createTime = vehicle.createTime;
                    bv.eletControllerId = vehicle.eletControllerId;
                    bv.gpsId = vehicle.gpsId;
                    bv.gpsCpy = vehicle.gpsCpy;
                    bv.frontForkId = vehicle.frontForkId;
                    bv.imsi = vehicle.imsi;
                    bv.machineStatus = vehicle.machineStatus;
                    bv.machineType = vehicle.machineType;
                    bv.machineKind = vehicle.machineKind;
                    bv.meterId = vehicle.meterId;
                    callback.onFetchBindedVehicle(bv);
                } else {
                    // A non-success code passes the whole reply, serialized again, to the caller.
                    callback.onFetchError(rootObj.toJSONString());
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Only the message is passed on, and errorNo is dropped.
                callback.onFetchError(strMsg);
            }
        };

        // Caching is off, so each call goes to the server and never gets a stored reply.
        new RxVolley.Builder().url(url)
                .httpMethod(RxVolley.Method.GET)
                .contentType(RxVolley.ContentType.JSON)
                .params(params)
                .shouldCache(false)
                .callback(httpCallback)
                .encoding("UTF-8")
                .doTask();
    }
}
