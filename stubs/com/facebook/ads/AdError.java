// Stand-in for Facebook Audience Network's AdError.
package com.facebook.ads;

public class AdError {
    /**
     * The code is kept, but this stub lacks the SDK's getErrorCode().
     */
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
