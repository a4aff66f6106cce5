/*
 * Sends a form POST on a new thread and passes the reply body, as a string, to a CallBack. post
 * starts the thread. send builds the body, opens the connection with 10-second connect and read
 * timeouts, writes the form as UTF-8 and reads the whole reply back as UTF-8. Any exception is
 * logged and becomes an empty string, including the IOException that getInputStream throws for an
 * HTTP error status. Callers therefore can't tell a failure from an empty reply.
 */
package com.fast.mixsdk.notch.util.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpConnect {
    private static final String TAG = "HttpConnect";

    /**
     * Posts params as a form (key=value pairs written as given, so callers encode what needs it) on
     * a worker thread and hands the response body to callBack there; a failed request hands back "".
     */
    public void post(final String url, final Map<String, Object> params, final CallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.callBack(send(url, params));
            }
        }).start();
    }

    private String send(String url, Map<String, Object> params) {
        // Pairs are joined in the map's iteration order, so {a=1, b=x} gives "a=1&b=x" in whatever
        // order the map yields them. A null value is appended as the text "null".
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // Declared outside the try so the finally block can still disconnect when any later step
        // throws.
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = con.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "post " + url + " failed", e);
            return "";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
