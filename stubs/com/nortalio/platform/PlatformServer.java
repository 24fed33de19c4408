/* Stand-in for the game platform's server (sign-in, orders, statistics), which is not rebuilt: a
 * small HTTP server on 127.0.0.1 that the tests and the start examples run. It answers each JSON
 * POST from what it is sent, as GBHttpHelper expects: {"code":0,...} on success. */
package com.nortalio.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    private final HttpServer server;
    private final Map<String, String> deviceUsers = new HashMap<String, String>();
    private final Map<String, String> facebookUsers = new HashMap<String, String>();
    private final Map<String, String> mailUsers = new HashMap<String, String>();
    private final Map<String, String> mailPasswords = new HashMap<String, String>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private int nextUserId = 10001;
    private boolean reviewVersion = false;

    private PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange);
            }
        });
    }

    public static PlatformServer start(int port) throws IOException {
        PlatformServer platform = new PlatformServer(port);
        platform.server.start();
        return platform;
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether init answers that this is the store's review version. */
    public void setReviewVersion(boolean reviewVersion) {
        this.reviewVersion = reviewVersion;
    }

    /** What it was sent, as "path body", oldest first. */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    private void reply(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String text = body.toString(StandardCharsets.UTF_8.name());
        requests.add(path + " " + text);
        int status = 200;
        byte[] answer;
        try {
            JSONObject json = answer(path, new JSONObject(text));
            if (json == null) {
                status = 404;
                answer = new byte[0];
            } else {
                answer = json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/init":
                for (String key : new String[] { "appid", "appkey", "gameCode" }) {
                    if (request.optString(key).isEmpty()) {
                        return result(1, key + " is empty");
                    }
                }
                return result(0, "ok").put("accessToken", UUID.randomUUID().toString())
                        .put("isReviewVersion", reviewVersion)
                        .put("memRuleUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/rule");
            case "/login/tourist":
                return login(deviceUsers, request.getString("deviceId"), "guest");
            case "/login/facebook":
                return login(facebookUsers, request.getString("fbId"), request.getString("fbName"));
            case "/login/mail":
                String mail = request.getString("user");
                String password = request.getString("pwd");
                if (mailPasswords.containsKey(mail) && !mailPasswords.get(mail).equals(password)) {
                    return result(2, "wrong password");
                }
                mailPasswords.put(mail, password);
                return login(mailUsers, mail, mail);
            case "/order":
                return result(0, "ok").put("orderId", UUID.randomUUID().toString());
            case "/event":
            case "/statistics":
                return result(0, "ok");
            default:
                return null;
        }
    }

    /** One account per key; a new key gets the next user id. A "guest" name gets the id added. */
    private JSONObject login(Map<String, String> users, String key, String userName) throws JSONException {
        if (key.isEmpty()) {
            return result(1, "no account given");
        }
        if (!users.containsKey(key)) {
            users.put(key, String.valueOf(nextUserId++));
        }
        String userId = users.get(key);
        return result(0, "login success").put("userId", userId)
                .put("userName", userName.equals("guest") ? "guest" + userId : userName);
    }

    private static JSONObject result(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
