// Stand-in for the AdMob SDK (not rebuilt): every request ends in "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320);
    public static final AdSize FULL_BANNER = new AdSize(468);
    public static final AdSize LEADERBOARD = new AdSize(728);

    private final int width;

    private AdSize(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width);
    }
}
