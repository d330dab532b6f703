// Stand-in for the AdColony SDK (not rebuilt here): every request ends in "not filled".
package com.adcolony.sdk;

public class AdColonyAdSize {
    public static final AdColonyAdSize BANNER = new AdColonyAdSize();
    public static final AdColonyAdSize LEADERBOARD = new AdColonyAdSize();

    private AdColonyAdSize() {}
}
