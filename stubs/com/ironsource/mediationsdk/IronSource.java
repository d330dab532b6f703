// Stand-in for the IronSource SDK (not rebuilt): every banner request ends in "no fill".
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;

import org.json.JSONObject;

public class IronSource {
    public enum AD_UNIT {
        BANNER
    }

    public static void init(Context context, String appKey, AD_UNIT... adUnits) {}

    public static void setNetworkData(String network, JSONObject data) {}

    public static IronSourceBannerLayout createBanner(Activity activity) {
        return new IronSourceBannerLayout(activity);
    }

    // No ad to give: the failure arrives later on the main thread.
    public static void loadBanner(final IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (banner.listener != null) banner.listener.onBannerAdLoadFailed(new IronSourceError(606, "No fill"));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.listener = null;
    }

    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}
}
