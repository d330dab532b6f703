// Stand-in for the AdColony SDK (not rebuilt here): every request ends in "not filled".
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {}

    public static void configure(Activity activity, String appId) {}

    // Not filled, later on the main thread.
    public static void requestAdView(final String zoneId, final AdColonyAdViewListener listener, AdColonyAdSize size,
            AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }

    // Not filled, later on the main thread.
    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
            AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }
}
