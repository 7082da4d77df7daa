package com.garvivex.newyadeatest.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvivex.newyadeatest.beans.BindedVehicle;
import com.garvivex.newyadeatest.host.Backend;
import com.garvivex.newyadeatest.support.Constants;
import com.garvivex.stubs.vehicle.Vehicle;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleUtilsTest {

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

    /**
     * Returns the BindedVehicle or the error text, whichever callback gives first; if neither
     * gives a non-null value in time the result is null.
     */
    private Object fetch(String sn) {
        // A one-element array because the anonymous callback can only write through an effectively
        // final local.
        final Object[] result = new Object[1];
        VehicleUtils.fetchBindedVehicleWithoutSave(sn, "1", new VehicleUtils.FetchBindedVehicleCallback() {
            @Override
            public void onFetchBindedVehicle(BindedVehicle vehicle) {
                result[0] = vehicle;
            }

            @Override
            public void onFetchError(String info) {
                result[0] = info;
            }
        });
        Vehicle.waitFor(() -> result[0] != null, 5000);
        return result[0];
    }

    @Test
    public void fetchesTheBackendsVehicle() throws Exception {
        BindedVehicle vehicle = (BindedVehicle) fetch("FR2019060000001");
        assertEquals("RK0001", vehicle.controllerId);
        assertEquals("C0:00:00:00:00:01", vehicle.controllerAddress);
        assertEquals("1234567890ABCDEF", vehicle.controllerPassword);
        assertEquals("860000000000001", vehicle.gpsId);
        assertEquals(1, vehicle.gpsCpy);
    }

    @Test
    public void unknownVehicleGivesTheBackendsReply() throws Exception {
        // The backend's errorCode 21 body reaches onFetchError unchanged as the error text.
        assertEquals("{\"errorCode\":\"21\"}", fetch("FR0000000000000"));
    }

    @Test
    public void successRepliesWithoutAVehicleGiveOneError() throws Exception {
        // An errorCode 0 reply without data, an empty body and a non-JSON page must each end in
        // onFetchError, never in a vehicle.
        String[] bodies = {"{\"errorCode\":\"0\"}", "", "<html>502</html>"};
        String[] next = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = next[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body of any
            // length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Overrides the backend URI from setUp; the "/" context answers every path with whatever
        // next[0] holds.
        Constants.BASE_URI = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            for (String body : bodies) {
                next[0] = body;
                // The body is the failure message, so a failing run names the reply that caused
                // it.
                assertTrue(body, fetch("FR2019060000001") instanceof String);
            }
        } finally {
            server.stop(0);
        }
    }
}
