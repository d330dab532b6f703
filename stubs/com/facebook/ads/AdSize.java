// Stand-in for the Facebook Audience Network SDK (not rebuilt): every request ends in "no fill".
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
