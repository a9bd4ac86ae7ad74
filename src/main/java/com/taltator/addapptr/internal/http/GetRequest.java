/*
 * Runs an HTTP GET on a new thread as soon as the object is built, and gives the listener either
 * the body or an error through a main-looper handler. The constructor turns the parameter map into
 * the query, execute fetches the answer and hands a 2xx body to read, and read drains the stream
 * into a string. The status code is kept in a volatile field, so other threads can poll it.
 */
package com.taltator.addapptr.internal.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taltator.addapptr.internal.module.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An HTTP GET that starts as it is created: the query is built from the parameters, the request runs
 * on its own thread, and the listener hears the outcome on the main thread.
 */
public class GetRequest {

    public interface GetRequestListener {
        void onGetRequestResponse(String response);

        void onGetRequestError();
    }

    private static final int TIMEOUT = 10000;

    private final String url;
    private final GetRequestListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int responseCode;

    public GetRequest(String baseUrl, Map<String, String> params, GetRequestListener listener) {
        // Each entry is appended as an encoded query pair in the map's iteration order, e.g. {a=1,
        // b=2} adds a=1&b=2; a null map leaves the base URL unchanged.
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        this.url = builder.build().toString();
        this.listener = listener;
        // The thread starts last, after url and listener are set, so execute never sees them
        // unset.
        new Thread(this::execute, "GetRequest").start();
    }

    /**
     * @return the server's status code, 0 before the answer or when none came
     */
    public int getResponseCode() {
        return responseCode;
    }

    private void execute() {
        String response = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // If this call throws, the code stays 0; if reading a 2xx body fails afterwards, the
            // code stays set while the listener still hears an error.
            responseCode = connection.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                response = read(connection.getInputStream());
            } else if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "GET " + url + " answered " + responseCode);
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "GET " + url + " failed", e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final String result = response;
        handler.post(() -> {
            // A 2xx answer with an empty body still counts as a response, carrying the empty
            // string.
            if (result != null) {
                listener.onGetRequestResponse(result);
            } else {
                listener.onGetRequestError();
            }
        });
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
