// Stand-in for the AdColony SDK (not rebuilt; obfuscated names kept): every request ends in "not filled".
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    // Filled.
    public abstract void k(AdColonyAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {}
}
