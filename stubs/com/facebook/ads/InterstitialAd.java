// Stand-in for the Facebook Audience Network SDK (not rebuilt): every request ends in "no fill".
package com.facebook.ads;

// Only declared as a field type by the callers.
public class InterstitialAd {
}
