package com.garvivex.newyadeatest.rest;

import com.garvivex.newyadeatest.beans.BikeInfo;
import com.garvivex.newyadeatest.beans.BikeLocationInfo;
import com.garvivex.newyadeatest.beans.FixInfo;
import com.garvivex.newyadeatest.beans.LoginBack;
import com.garvivex.newyadeatest.beans.ParamBikeInfo;
import com.garvivex.newyadeatest.beans.ParamFix;
import com.garvivex.newyadeatest.rest.request.GarvivexCommonRequest;
import com.garvivex.newyadeatest.support.Constants;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.POST;

public class RestClient {

    /**
     * Retrofit asynchronous calls: each reply is parsed into the callback's type.
     */
    public interface RestService {
        @POST(Constants.IF9A_USR_LOGIN)
        void login(@Body LoginRequest request, Callback<LoginBack> callback);

        @POST("/listall")
        void listall(@Body ParamBikeInfo request, Callback<BikeInfo> callback);

        @POST("/fix")
        void fix(@Body ParamFix request, Callback<FixInfo> callback);

        @POST("/vehicleLocation")
        void vehicleLocation(@Body GarvivexCommonRequest request, Callback<BikeLocationInfo> callback);
    }

    /**
     * Both fields are guarded by the class lock in getRestService.
     */
    private static RestService restService;
    private static String restServiceUri;

    // Built again when Constants.BASE_URI has been pointed elsewhere.
    public static synchronized RestService getRestService() {
        // Compared by value, so setting BASE_URI to an equal string keeps the built service.
        if (restService == null || !Constants.BASE_URI.equals(restServiceUri)) {
            restServiceUri = Constants.BASE_URI;
            restService = new RestAdapter.Builder()
                    .setEndpoint(restServiceUri)
                    .build()
                    .create(RestService.class);
        }
        return restService;
    }
}
