// Stand-in for the Facebook Audience Network SDK (not rebuilt): every request ends in "no fill".
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {}
}
