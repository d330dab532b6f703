// Stand-in for the AdColony SDK (not rebuilt; obfuscated names kept): every request ends in "not filled".
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

// The SDK entry point.
public class a_2 {
    // Configure with app options, app id and zone ids.
    public static void q(Activity activity, g_2 options, String appId, String... zoneIds) {}

    // Configure with an app id only.
    public static void r(Activity activity, String appId) {}

    // Banner request: not filled, later on the main thread.
    public static void C(final String zoneId, final AdColonyAdViewListener listener, d_2 size, c_2 options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
    }

    // Interstitial request: not filled, later on the main thread.
    public static void E(final String zoneId, final l_2 listener, c_2 options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.k(new AdColonyZone(zoneId));
            }
        });
    }
}
