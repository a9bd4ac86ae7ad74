// Stand-in for the FeedAd SDK: an error with a message.
package com.feedad.android;

public class FeedAdError {
    private final String errorMessage;

    FeedAdError(String errorMessage) { this.errorMessage = errorMessage; }

    public String getErrorMessage() { return errorMessage; }
}
