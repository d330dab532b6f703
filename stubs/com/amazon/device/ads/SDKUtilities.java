// Stand-in for the Amazon APS SDK (not rebuilt): every bid request ends in "no fill".
package com.amazon.device.ads;

public class SDKUtilities {
    public static String getBidInfo(DTBAdResponse response) {
        return response.getBidId();
    }

    public static String getPricePoint(DTBAdResponse response) {
        return "";
    }
}
