// Stand-in for the project's account center server (Fast_Center_Domain) that UserAuth asks before
// binding a guest's game account to a Google account. HTTP on 127.0.0.1 only.
package com.fast.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST .../check_account/... (channel_uid, fast_uid, fast_token, platform): data.is_new_account is 0
 * when the channel uid is bound to a game uid, else 1. POST .../bind_account/... (uid, token,
 * fast_uid, fast_token, platform) binds the channel uid to the game uid. A missing or blank field
 * answers status 0 with a msg naming it; success answers status 1.
 */
public class AccountServer {
    private final HttpServer server;
    /** Channel uid -> game uid. */
    private final Map<String, String> bound = new ConcurrentHashMap<>();

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AccountServer start(int port) throws IOException {
        return new AccountServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer.put("status", 0).put("msg", "POST only");
            } else if (path.contains("/check_account/")) {
                String missing = missing(form, "channel_uid", "fast_uid", "fast_token", "platform");
                if (missing != null) {
                    answer.put("status", 0).put("msg", missing + " is missing");
                } else {
                    int isNew = bound.containsKey(key(form.get("platform"), form.get("channel_uid"))) ? 0 : 1;
                    answer.put("status", 1).put("msg", "ok").put("data", new JSONObject().put("is_new_account", isNew));
                }
            } else if (path.contains("/bind_account/")) {
                String missing = missing(form, "uid", "token", "fast_uid", "fast_token", "platform");
                if (missing != null) {
                    answer.put("status", 0).put("msg", missing + " is missing");
                } else {
                    bound.put(key(form.get("platform"), form.get("uid")), form.get("fast_uid"));
                    answer.put("status", 1).put("msg", "ok").put("data", new JSONObject()
                            .put("uid", form.get("uid")).put("fast_uid", form.get("fast_uid")));
                }
            } else {
                answer.put("status", 0).put("msg", "unknown path " + path);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String key(String platform, String channelUid) {
        return platform + ":" + channelUid;
    }

    private static String missing(Map<String, String> form, String... names) {
        for (String name : names) {
            String value = form.get(name);
            if (value == null || value.trim().isEmpty()) {
                return name;
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
