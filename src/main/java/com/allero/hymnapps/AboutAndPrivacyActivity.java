/*
 * Shows the app's privacy page from a bundled HTML asset and, about three seconds after creation,
 * fills a hidden banner container with one ad from a rotating list of sources. onCreate builds the
 * ad helpers and posts setAds on a main-thread Handler. setAds checks the license and opt-out
 * flags, advances a counter saved in preferences and picks a source by its value. IronSource and
 * Admob load failures call setAds again, directly or, for Facebook, through the standard Admob
 * banner, so the next source in the rotation is tried. onDestroy releases the banners and clears
 * the Handler's pending posts.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.allero.chantsdesperance.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import app.ads.AdColonyUtil;
import app.ads.AdEventListener;
import app.ads.AdmobUtil;
import app.ads.AmazonApsUtil;
import app.ads.FacebookAdHelper;
import app.ads.WpUtil;

import app.book.list.IronSourceHelper;

import app.util.AppUtils;
import app.util.FallbackAdsHelper;

public class AboutAndPrivacyActivity extends AppCompatActivity {
    private static String TAG = "AboutAndPrivacyActivity";

    private Activity activity = null;
    private AdView facebookAdView = null;

    private InterstitialAd interstitialAd = null;
    private FacebookAdHelper adLoader = null;


    private AdColonyUtil adsManager = null;

    AdmobUtil admobAds = null;

    private IronSourceHelper ironSourceAds = null;

    /**
     * Main-looper handler for the delayed setAds calls; onDestroy clears everything posted to it,
     * so no call runs after the activity is gone.
     */
    Handler handler = null;

    AmazonApsUtil nativeAds = null;
    /**
     * Copied from WpUtil.isPro in onCreate. Because setAds returns early when this is true, the
     * loaders below only run while it is false.
     */
    private boolean  isLicensed = false;

    FallbackAdsHelper promoAds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_and_privacy);

        activity = this;
        handler = new Handler(Looper.getMainLooper());

        setTitle(getString(R.string.privacyText));

        // -----------------------------
        // Ads Related logic (begin)
        // -----------------------------
        adLoader = new FacebookAdHelper(this, true);
        adsManager = new AdColonyUtil(this);
        AdColonyUtil.configureZones(this);
        promoAds = new FallbackAdsHelper(this, WpUtil.isAmazonApp );
        String appID = null;
        appID = getString(R.string.IronSourceAppID);
        // The string "none" in the resource means no IronSource app; ironSourceAds then stays
        // null, and cases 2 and 7 of the rotation return from loadIronSourceBanner without showing
        // anything.
        if (!appID.equalsIgnoreCase("none")) {
            ironSourceAds = new IronSourceHelper(this, appID);
        }

        // If the constructor throws, admobAds stays null and the error is only logged; the Admob
        // load methods each wrap their call in their own try block, which logs any exception.
        try {
            admobAds = new AdmobUtil(this);
        } catch(Exception e) {
            Log.d(TAG, "Admob SDK Ads failed");
        }

        // -----------------------------
        // Ads Related logic (end)
        // -----------------------------

        isLicensed = WpUtil.isPro;

        TextView txtAbout  = (TextView) findViewById(R.id.txtAbout);
        // The about text is hidden, so the WebView's privacy page is the only content shown.
        txtAbout.setVisibility(View.GONE);


        LinearLayout layoutAds = (LinearLayout) findViewById(R.id.layoutAds);
        if (layoutAds !=null) {
            // The ad container starts hidden and is made visible only by a promotion or a loaded
            // banner in the rotation.
            layoutAds.setVisibility(View.GONE);
        }

        WebView webView = findViewById(R.id.webview);
        if (webView != null) {
            webView.loadUrl("file:///android_asset/privacy.htm");
        }

        nativeAds = new AmazonApsUtil(this);
        nativeAds.setAdLicenseFound( WpUtil.isPro );

        try {
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    setAds();
                }
            };

            // The first setAds call is delayed by 2990 ms, so the page can show before any ad work
            // starts; a failure to post is only logged.
            handler.postDelayed(r, 2990);
        } catch(Exception e) {
            Log.d(TAG, "Exception while calling setNativeAdsExpress() " + e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Each of the checks before the counter returns without touching the layout, which then stays
     * hidden as set in onCreate.
     */
    void setAds() {

        if (isLicensed == true || WpUtil.isPro) {
            return;
        }

        Log.d(TAG, "setAds() License status: isLicensed: " + isLicensed + " WpUtil.isAdsLicensed: " + WpUtil.isPro);

        if (getString(R.string.isPro).equalsIgnoreCase("true")) {
            Log.d(TAG, "setAdView() This is a Pro version of the App so No Ads should show exiting");
            return;
        }

        if (AppUtils.getBooleanPref(this, "DisableAllAds", false) == true) {
            // Rest is not important, DisableAllAds in effect
            Log.d(TAG, "DisableAllAds in effect");
            return;
        }

        if (WpUtil.getAdsSubscriptionFlg(this)) {
            Log.d(TAG, "Found Ads Subcription");
            return;
        }

        LinearLayout myLayout = findViewById(R.id.layoutAds);

        // The counter is kept in preferences under its own key, so the rotation continues across
        // launches of this screen instead of restarting.
        int countSwitchForAd = AppUtils.getIntPref(this, "countSwitchForAdPrivacy",0);

        ++countSwitchForAd;
        // Values run 1 to 7 and then wrap to 0. For example, a stored 3 becomes 4 and loads a
        // Facebook banner, and a stored 7 becomes 8, wraps to 0 and reaches the default case.
        if (countSwitchForAd > 7) {
            countSwitchForAd = 0;
        }
        AppUtils.saveIntPref(this, "countSwitchForAdPrivacy", countSwitchForAd);

        Log.d(TAG, "setAdView() Privacy Pol activity, countSwitchForAd : " + countSwitchForAd);

        try {

            // Promotions use slots 1 and 3, IronSource slots 2 and 7, Facebook 4, the native
            // helper's Admob banner 5, the adaptive Admob banner 6 and the standard Admob banner
            // 0. Any exception thrown while a source is started is caught below and only logged.
            switch (countSwitchForAd) {
                case 1:
                    // The promotion is shown at once, so the container is made visible here,
                    // whereas network banners turn it visible in their load callbacks.
                    promoAds.showPromotion(myLayout);
                    myLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 7:
                    loadIronSourceBanner(myLayout);

                    break;
                case 3:
                    promoAds.showPromotion(myLayout);
                    myLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    loadFacebookBanner(myLayout);
                    break;

                case 5:
                    // Google ads
                    nativeAds.createAdmobBanner(myLayout);
                    break;
                case 6:
                    // Admob
                    loadAdmobAdaptiveBanner(myLayout);
                    break;
                default:
                    // Admob
                    loadAdmobBanner(myLayout);
                    break;
            }
        } catch(Exception e) {
            Log.d(TAG, "setAdView failed " + e.toString());
        }


    }

    /**
     * Does nothing when no IronSource app ID was configured. Otherwise the layout stays hidden
     * until onBannerAdLoaded fires.
     */
    private void loadIronSourceBanner(LinearLayout layout) {

        if (ironSourceAds == null) {
            return;
        }

        Log.d(TAG, "After AdColony failed, trying IronSource");

        // isLicensed is always false by the time this runs, because setAds returns early when it
        // is true.
        ironSourceAds.setLicensed(isLicensed);

        ironSourceAds.loadBanner(layout, null,  new BannerListener() {
            @Override
            public void onBannerAdClicked() {
                Log.d(TAG, "onBannerAdClicked ironSource");
            }

            @Override
            public void onBannerAdLeftApplication() {
                Log.d(TAG, "onBannerAdLeftApplication ironSource");
            }

            @Override
            public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                Log.d(TAG, "onBannerAdLoadFailed ironSource " + ironSourceError);
                Log.d(TAG, "onBannerAdLoadFailed ironSource Trying again");

                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setAds();
                        } catch (Exception e) {
                            Log.d(TAG, "PostDelayed failed " + e.toString());
                        }
                    }
                };

                // On IronSource failure the rotation is retried after about 1.6 seconds; since
                // setAds advances the counter, the retry uses the next ad source instead of
                // IronSource again.
                handler.postDelayed(r, 1601);

            }

            @Override
            public void onBannerAdLoaded() {
                Log.d(TAG, "onBannerAdLoaded ironSource");
                if(!isLicensed) layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdScreenDismissed() {
                Log.d(TAG, "onBannerAdScreenDismissed ironSource");
            }

            @Override
            public void onBannerAdScreenPresented() {
                Log.d(TAG, "onBannerAdScreenPresented ironSource");
            }
        });

    }


    /**
     * Used for slot 6 of the rotation. Exceptions thrown while the banner is being created,
     * including when admobAds is null, are caught and logged, and in that case no retry is made.
     */
    private void loadAdmobAdaptiveBanner(LinearLayout layout) {
        try {
            admobAds.createBanner(layout, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "Google Adaptive Ads loaded");
                }

                @Override
                public void onAdFailedToLoad(String errorMessage) {
                    Log.d(TAG, "Google Adaptive Ads onAdFailedToLoad " + errorMessage);
                    // A failed load calls setAds again, which advances the counter and tries the
                    // next source in the rotation.
                    setAds();
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "Google Adaptive Ads onAdImpression()");
                }
            });

            Log.d(TAG, "Created Adaptive Admob banner.");
        } catch(Exception e) {
            Log.d(TAG, "Admob Adaptive Ads util failed " + e.toString());
        }

    }

    /**
     * Used for slot 0 and as the fallback after a Facebook error.
     */
    private void loadAdmobBanner(LinearLayout layout) {
        try {
            admobAds.createBanner(layout, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "Google Ads loaded");
                }

                @Override
                public void onAdFailedToLoad(String errorMessage) {
                    Log.d(TAG, "Google Ads onAdFailedToLoad " + errorMessage);
                    // A failure here starts the next step of the rotation, just as the adaptive
                    // banner does.
                    setAds();
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdImpression() {
                    Log.d(TAG, "Google Ads onAdImpression()");
                }
            });

            Log.d(TAG, "Created Admob banner.");
        } catch(Exception e) {
            Log.d(TAG, "Admob Ads util failed " + e.toString());
        }

    }

    @Override
    protected void onDestroy() {
        if (facebookAdView != null) {
            facebookAdView.removeAllViews();
            facebookAdView.destroy();
            facebookAdView = null;
        }

        if (adsManager != null) {
            adsManager.destroyBanner();
        }

        if (ironSourceAds != null) {
            ironSourceAds.destroyBanner();
        }

        if (admobAds != null) {
            admobAds.destroyBanner();
        }
        // Passing null removes every pending runnable, including the initial delayed setAds and
        // any IronSource retry.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }


    /**
     * Used for slot 4. The layout is made visible only after Facebook reports a loaded ad.
     */
    void loadFacebookBanner(LinearLayout layout) {
        if(layout == null) {
            Log.d(TAG, "Layout object was not provided exiting");
            return;
        }


        // When the app is not a Google Play install and toasts are enabled, a notice is shown and no Facebook
        // banner is requested.
        if (WpUtil.isGooglePlayInstall == false && WpUtil.showToasts) {
            Toast.makeText(activity, "This app is not from Google Play", Toast.LENGTH_SHORT ).show();
            return;
        }

        // A new helper is built on each call rather than reusing adLoader. If createBanner returns
        // null, no request is sent and the container stays hidden.
        FacebookAdHelper adHelper = new FacebookAdHelper(this, true);

        facebookAdView = adHelper.createBanner(layout, null);

        if (facebookAdView != null) {
            Log.d(TAG, "Calling Facebook loadAd with listener");
            facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.d(TAG, "Facebook Ads error: " + adError.getErrorMessage());
                    // A Facebook error falls back to the standard Admob banner in the same
                    // container; if that also fails, setAds moves on to the next slot.
                    loadAdmobBanner(layout);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d(TAG, "Facebook Ads loaded ");
                    if (!isLicensed || !WpUtil.isPro) {
                        layout.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d(TAG, "Remember if you are the Dev, Do NOT Click on Ads"); // Advertising policy violation"
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            }).build());
        }
    }

}
