// Stand-in for the AdColony SDK (not rebuilt; obfuscated names kept): every request ends in "not filled".
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }

    // Zone id.
    public String l() {
        return zoneId;
    }
}
