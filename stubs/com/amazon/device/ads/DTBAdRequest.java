// Stand-in for the Amazon APS SDK (not rebuilt): every bid request ends in "no fill".
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    public void setSizes(DTBAdSize... sizes) {}

    // No bid: the failure arrives later on the main thread.
    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new AdError("No fill"));
            }
        });
    }
}
