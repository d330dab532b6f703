// Stand-in for the AdColony SDK (not rebuilt; obfuscated names kept): every request ends in "not filled".
package com.adcolony.sdk;

// Interstitial listener.
public abstract class l_2 {
    // Filled.
    public abstract void j(k_2 ad);

    // Not filled.
    public abstract void k(AdColonyZone zone);

    // Expiring.
    public abstract void f(k_2 ad);

    // Opened.
    public abstract void i(k_2 ad);
}
