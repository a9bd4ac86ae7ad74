// Stand-in for AppLovin MAX's MaxError.
package com.applovin.mediation;

/**
 * AppLovin's MaxError is an interface with getCode; this stub is a class with a public constructor
 * and no getCode.
 */
public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
