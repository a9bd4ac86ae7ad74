// Stand-in for the AppNexus (Xandr) Mobile SDK: why a request failed.
package com.appnexus.opensdk;

public class ResultCode {
    private final String message;

    ResultCode(String message) { this.message = message; }

    public String getMessage() { return message; }
}
