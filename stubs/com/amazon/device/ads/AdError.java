// Stand-in for the Amazon APS SDK (not rebuilt): every bid request ends in "no fill".
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
