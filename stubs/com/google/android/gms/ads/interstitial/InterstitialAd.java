// Stand-in for the AdMob SDK (not rebuilt): every request ends in "no fill".
package com.google.android.gms.ads.interstitial;

// Only declared as a field type by the callers.
public abstract class InterstitialAd {
}
