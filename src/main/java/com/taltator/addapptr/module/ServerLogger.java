package com.taltator.addapptr.module;

import com.taltator.addapptr.internal.AdServer;
import com.taltator.addapptr.internal.http.PostRequest;

/**
 * Sends a log line to the ads server (when the rules ask for it, e.g. with the LOGLOAD option).
 */
public final class ServerLogger {
    private ServerLogger() {
    }

    public static void log(String line) {
        String url = AdServer.endpoint("log");
        if (url != null) {
            new PostRequest(url, line, null);
        }
    }
}
