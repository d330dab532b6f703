// Stand-in for the Facebook Audience Network SDK (not rebuilt): every request ends in "no fill".
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
