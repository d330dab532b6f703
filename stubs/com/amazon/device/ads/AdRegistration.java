// Stand-in for the Amazon APS SDK (not rebuilt): every bid request ends in "no fill".
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    public static void getInstance(String appId, Context context) {}

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {}

    public static void setMRAIDSupportedVersions(String[] versions) {}
}
