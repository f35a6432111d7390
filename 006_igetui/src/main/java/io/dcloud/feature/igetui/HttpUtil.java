/*
 * Sends a URL-encoded form by POST on a new thread and hands the outcome to a callback. doPost
 * only starts the thread; post builds the body, sends it and reads the reply. Any exception from
 * building, connecting, a non-2xx status or reading goes to onFail, and a readable 2xx body goes
 * to onSuccess.
 */
package io.dcloud.feature.igetui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form off the calling thread. The callback runs on that background thread: onSuccess with
 * the body of a 2xx answer, onFail for anything else.
 */
public class HttpUtil {
    public interface IHttpCallback {
        void onSuccess(String responseBodyStr);

        void onFail(Exception exception);
    }

    /**
     * Returns at once; the callback is never run on the caller's thread. Each call starts its own
     * thread named "HttpUtil", with no pooling.
     */
    public static void doPost(final String url, final Map<String, String> params, final IHttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(url, params);
                } catch (Exception e) {
                    // Returns after onFail, so each call ends in exactly one of the two callbacks.
                    callback.onFail(e);
                    return;
                }
                // onSuccess sits outside the try, so an exception it throws does not come back as
                // onFail.
                callback.onSuccess(body);
            }
        }, "HttpUtil").start();
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        // Entries join as key=value with '&' in the map's iteration order, e.g. {"appid":"a&b"}
        // becomes appid=a%26b; an empty map sends an empty body.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // String.valueOf turns a null value into the text "null" instead of throwing.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each give up after ten seconds; the timeout exception reaches
            // onFail.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Integer division accepts any status from 200 to 299; 500 gives 5 and throws "HTTP
            // 500".
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // read returns -1 at end of stream, which ends the loop; the whole body is
                // buffered in memory before decoding as UTF-8.
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every failure path, so the connection is always released.
            connection.disconnect();
        }
    }
}
