// Stand-in for the project's device-info server (the phone model service Notch posts to at Fast_Notch_Url):
// it answers the form Notch sends (unit_type, cpu_type, resolution, is_shaped) from a small table of models.
package com.ixnevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POST PATH (unit_type, is_shaped, ...): status 1 with data {unit_type, f, out_time} plus the table's
 * brand for a known model; f comes from the table, or from is_shaped for a model not in it. A
 * missing unit_type answers status 0 with empty data.
 */
public class DeviceInfoServer {
    public static final String PATH = "/index.php/phone/phone_model/get_by_code";

    /** unit_type, brand, f (1: the screen has a notch) */
    private static final String[][] MODELS = {
            {"ANE-AL00", "HUAWEI", "1"},
            {"CPH1831", "OPPO", "1"},
            {"MI 8", "Xiaomi", "1"},
            {"SM-G9600", "samsung", "0"},
            {"Pixel 3", "Google", "0"},
    };

    private final HttpServer server;
    private final long outTime;

    private DeviceInfoServer(int port, long outTime) throws IOException {
        this.outTime = outTime;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Answers on 127.0.0.1:port; out_time (seconds the client may keep an answer) is a day. */
    public static DeviceInfoServer start(int port) throws IOException {
        return start(port, 86400);
    }

    public static DeviceInfoServer start(int port, long outTimeSeconds) throws IOException {
        return new DeviceInfoServer(port, outTimeSeconds);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException e) {
                    // a stray '%' (values are sent as given) stays as it is
                }
                form.put(pair.substring(0, eq), value);
            }
        }
        JSONObject answer = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            String unitType = form.get("unit_type");
            answer.put("status", unitType == null || unitType.isEmpty() ? 0 : 1);
            if (unitType != null && !unitType.isEmpty()) {
                data.put("unit_type", unitType);
                data.put("f", "1".equals(form.get("is_shaped")) ? 1 : 0);
                for (String[] model : MODELS) {
                    if (model[0].equalsIgnoreCase(unitType)) {
                        data.put("brand", model[1]);
                        data.put("f", Integer.parseInt(model[2]));
                    }
                }
                data.put("out_time", outTime);
            } else {
                answer.put("msg", "unit_type missing");
            }
            answer.put("data", data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
