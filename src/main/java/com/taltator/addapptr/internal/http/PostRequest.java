/*
 * Sends a UTF-8 text body by HTTP POST on a new thread started by the constructor, and reports
 * either the 2xx body or the status code to the listener through a main-looper handler. execute
 * writes the body, checks the status, and uses read to turn a 2xx body into a string. The code is
 * kept only in a local, so the listener is the only way to learn it.
 */
package com.taltator.addapptr.internal.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.internal.module.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An HTTP POST of a text body that starts as it is created; the listener hears the outcome on the
 * main thread.
 */
public class PostRequest {

    public interface RequestListener {
        void onRequestSuccessful(String response);

        /**
         * @param responseCode the server's status code, 0 when none came
         */
        void onRequestFailed(int responseCode);
    }

    private static final int TIMEOUT = 10000;

    private final String url;
    private final String body;
    private final RequestListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PostRequest(String url, String body, RequestListener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
        new Thread(this::execute, "PostRequest").start();
    }

    private void execute() {
        String response = null;
        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Output must be enabled before getOutputStream; the body is fully written and its
            // stream closed before getResponseCode asks for the answer.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null body throws here, and the catch turns that into onRequestFailed(0).
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                response = read(connection.getInputStream());
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "POST " + url + " failed", e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final String result = response;
        final int code = responseCode;
        // With a null listener the request runs unheard, and nothing is posted to the main thread.
        if (listener != null) {
            handler.post(() -> {
                if (result != null) {
                    listener.onRequestSuccessful(result);
                } else {
                    // The code is 0 when no answer came, the server's status (e.g. 404) otherwise,
                    // and a value from 200 to 299 when a 2xx body could not be read.
                    listener.onRequestFailed(code);
                }
            });
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
