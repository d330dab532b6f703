// Stand-in for the AdColony SDK (not rebuilt; obfuscated names kept): every request ends in "not filled".
package com.adcolony.sdk;

// Interstitial ad (never filled here).
public class k_2 {
    private final String zoneId;

    k_2(String zoneId) {
        this.zoneId = zoneId;
    }

    // Zone id.
    public String C() {
        return zoneId;
    }

    // Show.
    public void S() {}
}
