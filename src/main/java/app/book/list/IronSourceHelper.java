package app.book.list;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.sdk.BannerListener;

import app.ads.AdEventListener;
import app.ads.AmazonApsUtil;

/**
 * Initialises IronSource with the app key and loads its banner into a container, after asking for
 * the Amazon APS bid that is handed to IronSource as network data.
 */
public class IronSourceHelper {
    private static String TAG = "IronSourceHelper";
    private boolean licensed = false;
    private IronSourceBannerLayout banner = null;

    public IronSourceHelper(Context context, String appKey) {
        IronSource.init(context, appKey, IronSource.AD_UNIT.BANNER);
        Log.d(TAG, "IronSource init called");
    }

    public void setLicensed(boolean val) {
        licensed = val;
    }

    /**
     * Does nothing when licensed. The container must belong to an Activity.
     */
    public void loadBanner(LinearLayout container, AdEventListener listener, BannerListener bannerListener) {
        if (licensed) {
            Log.d(TAG, "loadBanner() license found, no banner");
            return;
        }
        Activity activity = (Activity) container.getContext();
        new AmazonApsUtil(activity).createAdBannerIronSource(container, listener);
        banner = IronSource.createBanner(activity);
        banner.setBannerListener(bannerListener);
        container.addView(banner);
        IronSource.loadBanner(banner);
        Log.d(TAG, "loadBanner() requested");
    }

    public void destroyBanner() {
        if (banner != null) {
            IronSource.destroyBanner(banner);
            banner = null;
        }
    }

    public void pauseBanner(Activity activity) {
        IronSource.onPause(activity);
    }

    public void resumeBanner(Activity activity) {
        IronSource.onResume(activity);
    }
}
