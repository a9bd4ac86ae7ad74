/*
 * Queues HTTP GET and POST calls through a shared ConnectionManager and reports each call's
 * progress to an Android Handler as message codes 0 (started), 1 (failed, with the exception) and
 * 2 (response body with content type and status code). enqueue stores the request on the instance
 * and adds it to the manager's queue. run performs the call, hands the result to handleResponse,
 * then removes itself from the active set and asks the manager to process the queue again. Each
 * instance holds one request at a time.
 */
package com.zendelia.visx.sdk.connection;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * <p>
 * Opens a connection and performs a POST or GET call.
 * Progress, errors and responses are posted to the handler; a ConfigResponseListener
 * can additionally receive the response body when notifyListener is set.
 * </p>
 */

public class HttpConnection implements Runnable {
    public static final String TAG = HttpConnection.class.getSimpleName();
    /**
     * Target for all progress messages. The no-argument constructor binds it to the main looper,
     * so those messages are handled on the UI thread.
     */
    public final Handler handler;
    public HttpMethod method;
    public String data;
    public String url;
    /**
     * Only when this is true, and responseListener is non-null, is the body of a non-POST response
     * also passed to responseListener.
     */
    public boolean notifyListener = false;
    public ConfigResponseListener responseListener;

    public interface ConfigResponseListener {
        void onResponseReceivedListener(String response);
    }

    public enum HttpMethod {
        GET, POST
    }

    public HttpConnection() {
        this(new Handler(Looper.getMainLooper()));
    }


    /**
     * The method, URL and data are stored on this instance before it is queued, so run sees them
     * when the manager starts it. Enqueueing the same instance again overwrites the pending
     * request.
     */
    public void enqueue(final HttpMethod method, final String url, final String data) {
        this.method = method;
        this.url = url;
        this.data = data;
        // The manager singleton is created lazily here and in run, whichever runs first.
        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = new ConnectionManager();
        }
        final ConnectionManager manager = ConnectionManager.instance;
        manager.queuedConnections.add(this);
        // The queue is processed right away only while fewer than 10 connections are active;
        // otherwise the entry waits until a finishing run calls processQueue.
        if (manager.activeConnections.size() < 10) {
            manager.processQueue();
        }
        Log.i(TAG, "create() with method: " + method.name() + " url: " + url + " data: " + data);
    }

    @Override
    public void run() {
        // 0: request started
        handler.sendMessage(Message.obtain(handler, 0));
        final HttpClient client = new HttpClient();
        client.setHeader("http.protocol.handle-redirects", "true");
        client.timeout = 25000;

        // Only POST requests get the JSON content type, the Accept header and the token header;
        // GET requests carry only the redirect setting.
        if (method == HttpMethod.POST) {
            client.setHeader("Content-Type", "application/json");
            client.setHeader("Accept", "*/*");
            client.setHeader("token", "YOUR_API_TOKEN");
        }
        try {
            final HttpClient.Response response = client.execute(method, url, data);
            handleResponse(response);
        } catch (final Exception e) {
            Log.w(TAG, e);
            // 1: request failed
            handler.sendMessage(Message.obtain(handler, 1, e));
        }
        // Cleanup runs after both success and failure, so a failed call still frees its slot and
        // lets the next queued connection start.
        if (ConnectionManager.instance == null) {
            ConnectionManager.instance = new ConnectionManager();
        }
        final ConnectionManager manager = ConnectionManager.instance;
        manager.activeConnections.remove(this);
        manager.processQueue();
    }

    public HttpConnection(final Handler handler) {
        this.handler = handler;
    }

    public final void handleResponse(final HttpClient.Response response) {
        // The branch depends on the method string reported by the response, not on this.method.
        if (response.requestMethod.equals("POST")) {
            // POST responses are not forwarded

        } else {
            final Bundle data = new Bundle();
            data.putString("contenttype_key", response.contentType);
            // 2: response received
            final Message msg = Message.obtain(handler, 2, response.body);
            data.putInt("statuscode_key", response.statusCode);

            msg.setData(data);
            // The listener is called directly on the thread executing run, before the message is
            // posted to the handler.
            if (notifyListener && responseListener != null) {
                responseListener.onResponseReceivedListener(response.body);
            }
            handler.sendMessage(msg);
        }
    }
}
