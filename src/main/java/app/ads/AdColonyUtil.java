/*
 * Requests AdColony banners and holds an interstitial listener for one activity, while the
 * configuration state is static and shared by every instance. configure and configureZones read
 * the app id and zone ids from string resources. When useAmazonIds is set, they prefer the
 * AdColonyAmz resources over the standard ones, unless those read "none". Both stop early when
 * remote config turns AdColony off. requestBanner configures on first use, then asks the SDK for a
 * leaderboard on tablets and large screens and for a standard banner otherwise. Filled banners
 * reach bannerListener, which swaps them into the container given to setBannerContainer unless
 * setPaused(true) is in effect.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.allero.chantsdesperance.R;

import app.util.AppUtils;

public class AdColonyUtil {
    private static String TAG = "AdColonyUtil";

    /**
     * Shared by all instances and set only after AdColony.configure has been called in configure,
     * so once true, requestBanner stops calling configure.
     */
    static boolean configured;
    /**
     * When true, the AdColonyAmz string resources replace the standard app and zone ids, except
     * where they read "none" (compared case-insensitively).
     */
    private static boolean useAmazonIds;
    /**
     * Cast from the constructor's Context, so passing a Context that is not an Activity throws
     * ClassCastException at construction.
     */
    Activity activity = null;
    /**
     * While true, filled banners are destroyed instead of attached, and filled interstitials are
     * stored but not shown.
     */
    private boolean paused = false;
    /**
     * Null until setBannerContainer is called; while it is null, every filled banner is destroyed.
     */
    LinearLayout bannerContainer = null;

    /**
     * The banner currently attached to bannerContainer, replaced on each accepted fill.
     */
    com.adcolony.sdk.AdColonyAdView bannerView = null;
    public AdColonyUtil(Context context) {
        this.activity = (Activity) context;
    }
    /**
     * Exceptions from tearing the view down are logged and swallowed. bannerView still points at
     * the destroyed view afterwards, and onRequestFilled then removes that view from the container
     * and overwrites the field.
     */
    public void destroyBanner() {
        if (bannerView != null) {
            try {
                bannerView.removeAllViews();
                bannerView.destroy();
                Log.d(TAG, "AdColony AdView destroyed");
            } catch(Exception ex) { Log.d(TAG,"DetroyAd caused exception: " + ex.toString()); }
        }
    }

    /**
     * A filled banner is attached only when a container is set and the util is not paused; it
     * replaces and destroys the earlier banner. Otherwise the filled banner is destroyed at once.
     */
    com.adcolony.sdk.AdColonyAdViewListener bannerListener = new com.adcolony.sdk.AdColonyAdViewListener() {
        @Override
        public void onRequestFilled(com.adcolony.sdk.AdColonyAdView ad) {
            Log.d(TAG, "AdColonyAdViewListener onRequestFilled zoneID: " +
                    ad.getZoneId());
            if (bannerContainer != null && ! paused ) {
                // The old banner is destroyed while still referenced, then detached, and only then
                // does the new ad take its place and become bannerView.
                destroyBanner();
                bannerContainer.removeView(bannerView);
                bannerContainer.addView(ad);
                bannerContainer.setVisibility(View.VISIBLE);
                bannerView = ad;
            } else {
                ad.destroy();
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            Log.d(TAG,
                    "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());
        }
    };

    /**
     * Returns early without setting configured when remote config disables AdColony, or when the
     * app id or banner zone id is "none". In those cases every later requestBanner call runs
     * configure again. A failure while reading remote config is caught and configuration
     * continues.
     */
    public static void configure(Activity activity) {
      try {
          // The null check lets configuration go ahead when remote config has not been set up;
          // exceptions from the read are caught below.
          if (WpUtil.firebaseRemoteConfig != null && ! WpUtil.firebaseRemoteConfig.getBoolean("UseAdColony")) {
              Log.d(TAG, "AdColony is disabled per remote config.");
              return;
          }
      } catch ( Exception ex) { Log.d(TAG,"Calling WpUtil.mFirebaseRemoteConfig() failed " + ex.toString());}

        String _appId =  activity.getString(R.string.AdColonyAppID);
        // The Amz app id wins only when useAmazonIds is set and that resource is not "none".
        if (useAmazonIds) {
            String amzAppId = activity.getString(R.string.AdColonyAmzAppId);
            if (!amzAppId.equalsIgnoreCase("none")) _appId = amzAppId;
        }

        String _zoneId = getBannerZoneId(activity);
        String _interstitialId = getInterstitialZoneId(activity);

        // The app id and banner zone id are checked for "none", but the interstitial id is passed
        // to the SDK unchecked.
        if (_appId.equalsIgnoreCase("none")) {
            Log.d(TAG, "AdColony AppID Not found, cannot configure AdColony.");
            return;
        }
        if (_zoneId.equalsIgnoreCase("none")) {
            Log.d(TAG, "No Ad Colony Zone ID exists, did you forget to setup one?");
            return;
        }


        Log.d(TAG,  "Configure() AppId: " + _appId);
        // Registers the app id with both the banner and interstitial zones in a single call.
        AdColony.configure(activity, new AdColonyAppOptions(), _appId, _zoneId, _interstitialId);

        Log.d(TAG, " Configure Banner Section completed " + _appId + " " + _zoneId);

        configured = true;
    }

    /**
     * Unlike configure, this checks only the banner zone, has no try around the remote-config read
     * and never sets configured. The SDK call runs on a new thread, so this method returns before
     * configuration finishes, and failures are only logged.
     */
    public static void configureZones(Activity activity) {
        if (WpUtil.firebaseRemoteConfig != null && ! WpUtil.firebaseRemoteConfig.getBoolean("UseAdColony")) {
            Log.d(TAG, "AdColony is disabled per remote config.");
            return;
        }

        String _zoneId = getBannerZoneId(activity);
        if (_zoneId.equalsIgnoreCase("none")) {
            Log.d(TAG, "Zone ID is none, cannot configure AdColony Interstitial");
            return;
        }


        String _appId =  activity.getString(R.string.AdColonyAppID);
        if (useAmazonIds) {
            String amzAppId = activity.getString(R.string.AdColonyAmzAppId);
            if (!amzAppId.equalsIgnoreCase("none")) _appId = amzAppId;
        }

        String _interstitialId = getInterstitialZoneId(activity);
        // _appId is reassigned above and so cannot be captured by the anonymous thread; this copy
        // is effectively final.
        String threadAppId = _appId;

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "in ConfigureZonesThread() thread");

                    new AdColonyAppOptions().setGDPRRequired(true);
                    Log.d(TAG,"Remove AdColony Setting up GDPR related setting");

                    Log.d(TAG, "ConfigureZonesThread() initiated ");
                    // Only the app id goes to the SDK here; the zone ids appear only in the log
                    // line.
                    AdColony.configure(activity,threadAppId);

                    Log.d(TAG,  "ConfigureZonesThread() completed  AppId: " + threadAppId +
                            "Zones: " + _zoneId +  " , " + _interstitialId);
                }
                catch (Exception ex) {
                    Log.d(TAG,"Failed to Configure AdColony in thread. " + ex.toString());
                }
            }
        };
        thread.start();
    }

    /**
     * Returns the standard banner zone, unless useAmazonIds is set and the Amz banner resource is
     * not "none".
     */
    private static String getBannerZoneId(Activity activity) {
        String _zoneId = activity.getString(R.string.AdColonyZoneIDBanner);
        if (useAmazonIds) {
            String amzZoneId = activity.getString(R.string.AdColonyAmzBanner);
            if (!amzZoneId.equalsIgnoreCase("none")) _zoneId = amzZoneId;
        }
        return _zoneId;
    }

    /**
     * Reads the Amz resource first, then falls back to the standard interstitial resource when
     * useAmazonIds is false or the Amz value is "none". For example, with useAmazonIds false the
     * standard id is returned whatever the Amz resource holds.
     */
    private static String getInterstitialZoneId(Activity activity) {
        String interstitialZoneId = activity.getString(R.string.AdColonyAmzIntertitial);
        if ( !useAmazonIds || interstitialZoneId.equalsIgnoreCase("none")) interstitialZoneId = activity.getString(R.string.AdColonyInterstitial);
        return interstitialZoneId;
    }

    /**
     * Set when the first filled interstitial is shown; later fills are stored in interstitialAd
     * but not shown.
     */
    boolean interstitialShown = false;
    AdColonyInterstitial interstitialAd = null;

    /**
     * Returns true once a request is issued, not once it is filled. firebaseRemoteConfig must be
     * non-null here, because this check has no null guard.
     */
    public boolean requestBanner( com.adcolony.sdk.AdColonyAdViewListener listener) {
        if (! WpUtil.firebaseRemoteConfig.getBoolean("UseAdColony")) {
            Log.d(TAG, "AdColony is disabled per remote config.");
            return false;
        }

        // Runs configure again on every call until one configure call gets past its checks.
        if (!configured) configure(activity);
        if (activity == null) return false;
        String _zoneId = getBannerZoneId(activity);

        if (_zoneId.equalsIgnoreCase("none")) {
            Log.d(TAG, "No Ad Colony Zone ID exists, did you forget to setup one?");
            return false;
        }


        AdColonyAdOptions adOptions = new AdColonyAdOptions();
        Log.d(TAG, "RequestAd() Zone ID to request: " + _zoneId );
        // A caller-supplied listener replaces bannerListener, so this class then does not attach
        // the fill to bannerContainer.
        if (listener != null) {
            AdColony.requestAdView(_zoneId,
                listener,
                (AppUtils.isTablet(activity) || AppUtils.isLargeScreen(activity) )? AdColonyAdSize.LEADERBOARD:
                    AdColonyAdSize.BANNER
                     , adOptions);
        }
        else
        AdColony.requestAdView(_zoneId,
            bannerListener,
                (AppUtils.isTablet(activity) || AppUtils.isLargeScreen(activity) )? AdColonyAdSize.LEADERBOARD:
                AdColonyAdSize.BANNER
            ,adOptions);

            return true;

    }

    /**
     * Every fill is kept in interstitialAd, but only the first one that arrives while not paused
     * is shown.
     */
    AdColonyInterstitialListener interstitialListener =
            new AdColonyInterstitialListener() {
                @Override
                public void onRequestFilled(AdColonyInterstitial ad) {
                    interstitialAd = ad;
                    Log.d(TAG, "onRequestFilled " + ad.getZoneID());
                    if (! paused && ! interstitialShown ) {
                        ad.show();

                        interstitialShown = true;
                    }
                }
                @Override public void onRequestNotFilled(AdColonyZone zone) {
                    Log.d(TAG, "onRequestNotFilled zone: "+ zone.getZoneID());
                }

                @Override public void onExpiring(AdColonyInterstitial ad) {
                    String _zoneId = getInterstitialZoneId(activity);

                    new AdColonyAppOptions().setGDPRRequired(true);

                    // Requests a fresh interstitial for the resolved zone with this same listener,
                    // so the replacement also lands in interstitialAd.
                    AdColony.requestInterstitial(_zoneId, this, new AdColonyAdOptions());
                    Log.d(TAG,"onExpiring");
                }

                @Override public void onOpened(AdColonyInterstitial ad) {
                    Log.d(TAG,"onOpened " + ad.getZoneID());
                }
             };

    /**
     * Listeners read paused when a fill arrives, so this also affects requests already in flight.
     */
    public void setPaused(boolean val) {
        paused = val;
    }

    /**
     * Read when each banner fill arrives, so it may be set after requestBanner has been called.
     */
    public void setBannerContainer(LinearLayout container) {
        bannerContainer = container;
    }

} // end class
