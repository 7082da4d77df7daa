package com.garvivex.newyadeatest.rest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvivex.newyadeatest.beans.LoginBack;
import com.garvivex.newyadeatest.host.Backend;
import com.garvivex.newyadeatest.support.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private final Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        backend.start();
        Constants.BASE_URI = backend.baseUri();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Object login(String username, String password) throws InterruptedException {
        final Object[] result = new Object[1];
        LoginRequest request = new LoginRequest();
        request.mMobile = username;
        request.mPassword = password;
        RestClient.getRestService().login(request, new Callback<LoginBack>() {
            @Override
            public void success(LoginBack loginBack, Response response) {
                result[0] = loginBack;
            }

            @Override
            public void failure(RetrofitError error) {
                result[0] = ((Reply) error.getBodyAs(Reply.class)).errorCode;
            }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void knownUserSignsIn() throws Exception {
        assertEquals(200, ((LoginBack) login("factory01", "fa123456")).getCode());
    }

    @Test
    public void unknownUserAndWrongPasswordAreRefused() throws Exception {
        assertEquals(ErrorCode.MOBILE_NOT_EXIST, login("nobody", "fa123456"));
        assertEquals(ErrorCode.WRONG_PASSWORD, login("factory01", "wrong"));
    }
}
