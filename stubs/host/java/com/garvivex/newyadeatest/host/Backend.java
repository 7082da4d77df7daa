// Stand-in for the factory backend (a server that can't be had here): a small HTTP server on
// 127.0.0.1 at a free port, serving the app's calls from the accounts and vehicles in
// backend.json (read anew at each start; fixes are kept in memory until stop). Sign-in is plain:
// the password is compared as stored. Point Constants.BASE_URI at baseUri().
package com.garvivex.newyadeatest.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Backend {

    private static final String ROOT = "/factory";

    private HttpServer server;
    private JsonObject data;

    public void start() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(ROOT + "/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUri() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        String method = exchange.getRequestMethod();
        JsonObject request;
        try {
            JsonElement body = JsonParser.parseString(read(exchange.getRequestBody()));
            request = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            reply(exchange, 400, errorCode("3"));
            return;
        }
        synchronized (this) {
            if (path.equals("/authproxy/if9a/user/in") && method.equals("POST")) {
                login(exchange, request);
            } else if (path.matches("/listall|/fix|/vehicleLocation") && method.equals("POST")) {
                JsonObject vehicle = vehicle(request, "vin");
                if (vehicle == null) {
                    reply(exchange, 200, code(404, "车辆不存在"));
                } else if (path.equals("/listall")) {
                    bikeInfo(exchange, vehicle);
                } else if (path.equals("/fix")) {
                    fix(exchange, request, vehicle);
                } else {
                    location(exchange, vehicle);
                }
            } else if (path.equals("/listall.yd") && (method.equals("GET") || method.equals("POST"))) {
                // A GET carrying a JSON body arrives as POST from HttpURLConnection.
                JsonObject vehicle = vehicle(request, "sn");
                if (vehicle == null) {
                    reply(exchange, 200, errorCode("21"));
                } else {
                    JsonObject answer = errorCode("0");
                    answer.add("data", vehicle);
                    reply(exchange, 200, answer);
                }
            } else {
                reply(exchange, 404, errorCode("2"));
            }
        }
    }

    // A refusal is a 403: HttpURLConnection can't read a 401's body when the request was streamed.
    private void login(HttpExchange exchange, JsonObject request) throws IOException {
        String username = string(request, "username");
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("username").getAsString().equals(username)) {
                if (account.get("password").getAsString().equals(string(request, "password"))) {
                    reply(exchange, 200, code(200, "登录成功"));
                } else {
                    reply(exchange, 403, errorCode("20"));
                }
                return;
            }
        }
        reply(exchange, 403, errorCode("19"));
    }

    private void bikeInfo(HttpExchange exchange, JsonObject vehicle) throws IOException {
        JsonObject info = new JsonObject();
        info.add("bluetoothName", vehicle.get("controller_id"));
        info.add("ctrlAddress", vehicle.get("controller_address"));
        info.add("ctrlJmq", vehicle.get("controller_password"));
        info.add("imei", vehicle.get("gpsid"));
        info.add("iccid", vehicle.get("iccid"));
        info.add("vinCode", vehicle.get("sn_password"));
        info.add("sendCountry", vehicle.get("send_country"));
        JsonObject answer = code(200, "查询成功");
        answer.add("data", info);
        reply(exchange, 200, answer);
    }

    private void fix(HttpExchange exchange, JsonObject request, JsonObject vehicle) throws IOException {
        store(request, "gpsImei", vehicle, "gpsid");
        store(request, "ctrlAddress", vehicle, "controller_address");
        store(request, "gpsIccid", vehicle, "iccid");
        reply(exchange, 200, code(200, "更换成功"));
    }

    private void location(HttpExchange exchange, JsonObject vehicle) throws IOException {
        JsonObject position = vehicle.getAsJsonObject("location");
        JsonObject info = new JsonObject();
        info.add("lat", position.get("lat"));
        info.add("lon", position.get("lon"));
        info.add("createTime", position.get("time"));
        info.add("imei", vehicle.get("gpsid"));
        JsonObject answer = code(200, "查询成功");
        answer.add("data", info);
        reply(exchange, 200, answer);
    }

    private JsonObject vehicle(JsonObject request, String key) {
        String sn = string(request, key);
        for (JsonElement element : data.getAsJsonArray("vehicles")) {
            if (element.getAsJsonObject().get("snid").getAsString().equals(sn)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static void store(JsonObject request, String from, JsonObject vehicle, String to) {
        if (request.has(from) && !request.get(from).isJsonNull()) {
            vehicle.add(to, request.get(from));
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject code(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject errorCode(String errorCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
