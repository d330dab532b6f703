// Stand-in for the AdMob SDK (not rebuilt): every request ends in "no fill".
package com.google.android.gms.ads;

// The real SDK reports "no fill" with code 3.
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
