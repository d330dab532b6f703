// Stand-in for the Amazon APS SDK (not rebuilt): every bid request ends in "no fill".
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    // The extras handed to the AdMob custom event: the slot and its size.
    public static Bundle createAdMobBannerRequestBundle(String slotId, int width, int height) {
        Bundle bundle = new Bundle();
        bundle.putString("slotId", slotId);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        return bundle;
    }
}
