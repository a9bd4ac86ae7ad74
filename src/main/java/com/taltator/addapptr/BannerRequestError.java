package com.taltator.addapptr;

/**
 * Why a banner request ended without a banner.
 */
public class BannerRequestError {
    private final String message;

    public BannerRequestError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BannerRequestError{message='" + message + "'}";
    }
}
