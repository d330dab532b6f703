/*
 * Wraps the Google Mobile Ads SDK and the User Messaging Platform consent flow for one activity,
 * with SDK and licence state kept in static fields. initializeAds starts the SDK; its completion
 * callback marks adsInitialized, registers a test device id and logs each adapter. gatherConsent
 * asks UMP for a consent update and, when a form is available, hands over to showConsentForm,
 * which records the outcome in default SharedPreferences and in WpUtil. createBanner and
 * createAdaptiveBanner each build an AdView, add it to the given container, forward load events to
 * an AdEventListener and start loading. Both return null when setAdLicenseFound(true) was called,
 * while an uninitialized SDK only produces a log line.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.allero.chantsdesperance.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;

import app.util.AppUtils;

public class AdmobUtil {
    private static String TAG = "AdmobUtil";
    /**
     * Set from the SDK's completion callback, so it can still be false right after initializeAds
     * returns.
     */
    static boolean adsInitialized = false;
    /**
     * Holds the banner from the most recent create call; destroyBanner acts only on this one.
     */
    private AdView adView = null;
    /**
     * Static, so a single setAdLicenseFound(true) turns off banners for every instance.
     */
    static boolean adLicenseFound = false;
    /**
     * When true, gatherConsent forces the EEA debug geography and registers this device's Android
     * ID for consent testing.
     */
    private static boolean debugMode = false;
    private AdEventListener bannerListener = null;
    InterstitialAd interstitialAd = null;
    Activity activity = null;

    public AdmobUtil( Activity context) {
        // The activity supplies resources, window metrics and the AdView context for every later
        // call.
        this.activity = context;
        String appId = activity.getString(R.string.ADMOB_APP_ID);

    }
    /**
     * Returns before the consent update finishes; the success listener runs later and may open the
     * form. The status logged at the end is read immediately, so it can predate the update.
     */
    public static void gatherConsent(Activity act) {
        ConsentRequestParameters params;
        ConsentRequestParameters.Builder builder;
        if (debugMode) {
            Log.d(TAG,"GetAdsConsentInformation in debug mode");
            ConsentDebugSettings debugSettings =
                    new ConsentDebugSettings
                        .Builder(act)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                           .addTestDeviceHashedId(getAndroidId(act))
                           .build();

            builder = new ConsentRequestParameters.Builder()
                        .setConsentDebugSettings(debugSettings);
        }
        else
            builder = new ConsentRequestParameters.Builder();

        // Marks the request as not under the age of consent, in both debug and normal modes.
        params = builder.setTagForUnderAgeOfConsent(false)
                .build();

        Log.d(TAG,"GetAdsConsentInformation() Calling UserMessagingPlatform.getConsentInformation(act)");

        final ConsentInformation consentInfo = UserMessagingPlatform
                                .getConsentInformation(act);

        consentInfo.requestConsentInfoUpdate(
                act,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The form is loaded only when UMP reports one. Update failures are only
                        // logged, and nothing retries.
                        if (consentInfo.isConsentFormAvailable()) {
                                Log.d(TAG,"ConsentForm is Available");
                                showConsentForm(act, consentInfo);
                        } else {
                            Log.d(TAG,"ConsentFormNotAVailable, cannot show consent Form");
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.d(TAG,"onConsentInfoUpdateFailure() " + formError.getMessage() );
                    }
                });
        Log.d(TAG,"Getting Consent Status: " + consentInfo.getConsentStatus());
    }

    /**
     * Returns null and adds nothing when an ad license is found. The view is added to the
     * container before it loads. Here onAdClosed is forwarded to the listener.
     */
    public View createAdaptiveBanner(LinearLayout bannerContainer, final AdEventListener listener) {
        if (!adsInitialized) Log.d(TAG, "CreateAdaptiveBanner() Admob Mobile SDK is not initialized, continuing anyway");
        if (adLicenseFound) {
            Log.d(TAG, "Admob CreateAdaptiveBanner, found Adlicense, returning");
            return null;
        }
        Log.d(TAG, "Using CreateAdaptiveBanner(...)" );
        adView = new AdView(activity);
        adView.setAdSize(getAdSize(bannerContainer));

        String adUnitId = activity.getResources().getString(R.string.adUnit);

        adView.setAdUnitId(adUnitId);
        bannerContainer.addView(adView);
        // Failure, impression, load and close events reach the listener when it is not null;
        // clicks and opens are only logged.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "CreateAdaptiveBanner() Admob Ad clicked");
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "CreateAdaptiveBanner() Admob Ad Closed");
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(TAG, "CreateAdaptiveBanner()  Admob onAdFailedToLoad error: " + adError.getMessage());
                // Code to be executed when an ad request fails.
                if (listener != null)
                    listener.onAdFailedToLoad(adError.getMessage());
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "CreateAdaptiveBanner() Admob onAdImpression()");
                if (listener != null)
                    listener.onAdImpression();
                // Code to be executed when an impression is recorded
                // for an ad.
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "CreateAdaptiveBanner() AdMob onAdLoaded()");
                if (listener != null)
                    listener.onAdLoaded();
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "CreateAdaptiveBanner() Admob onAdOpened()");
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();


        adView.loadAd(adRequest);
        return adView;
    }

    /**
     * If the container has not been laid out, the fixed banner width in dp is used instead. For
     * example, on a phone the width falls back to 320 dp at any density.
     */
    private AdSize getAdSize(LinearLayout adContainerView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        }
        AdSize startingAdSize = AdSize.BANNER;

        // Despite its name, this is a width in dp: the FULL_BANNER width (468) on tablets and
        // large screens, and the BANNER width (320) otherwise.
        int screenWidth = (AppUtils.isTablet(activity) || AppUtils.isLargeScreen(activity) ) ?
                AdSize.FULL_BANNER.getWidth(): startingAdSize.getWidth();
        float adWidthPixels = adContainerView.getWidth();

        // If the container hasn't been laid out yet, fall back to the fixed banner width.
        if (adWidthPixels == 0) {
            // Converts the fallback dp width to pixels so both branches continue in pixels; for
            // example, 468 dp on a tablet at density 2 gives 936 px.
            adWidthPixels = screenWidth * activity.getResources().getDisplayMetrics().density;
        }

        // Dividing by density turns pixels back into dp, so a laid-out container 1080 px wide at
        // density 3 gives 360 dp, and the 936 px fallback above gives 468 dp again.
        int adWidth = (int) (adWidthPixels / activity.getResources().getDisplayMetrics().density);
        // The SDK chooses the height that suits this width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Removes the AdView's children and destroys it. The AdView itself is not detached from its
     * container, and adView keeps the reference.
     */
    public void destroyBanner() {
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
    }



    public static void setAdLicenseFound(boolean val) {
        adLicenseFound = val;
    }

    /**
     * Supplies the value registered as a test device in debug consent settings.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Only exceptions thrown while starting initialization are caught. The completion callback
     * runs later and sets adsInitialized, applies the test-device configuration and logs each
     * adapter's description and latency.
     */
    public static void initializeAds(Context ctx, String id) {
        try {
            MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d(TAG, "Admob Mobile Ads SDK Initialized");
                    adsInitialized = true;
                    setTestDevices(ctx);
                    for (String className : initializationStatus.getAdapterStatusMap().keySet()) {
                        AdapterStatus status = initializationStatus.getAdapterStatusMap().get(className);
                        Log.d(TAG, String.format(
                                "Adapter name: %s, Description: %s, Latency: %d",
                                className, status.getDescription(), status.getLatency()));
                    }
                }
            });
        } catch (Exception ex) { Log.d(TAG, "Admob initialize() failed: " + ex.toString());}
    }

    /**
     * Replaces the global request configuration with one holding a single test device id. It runs
     * only after initialization completes, so requests made before then go out without it.
     */
    private static void setTestDevices(Context ctx) {
        RequestConfiguration.Builder builder = new RequestConfiguration.Builder();
        builder.setTestDeviceIds(Arrays.asList("A7EDFF6073D11F9F2DCE34442717ED0D"));
        MobileAds.setRequestConfiguration(builder.build());
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; showConsentForm ignores
     * that result.
     */
    public static boolean saveBoolean(Context ctx, String key, boolean val) {
        SharedPreferences.Editor edit  = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        edit.putBoolean(key,val);
        return edit.commit();
    }

    /**
     * The form is shown only when status is REQUIRED; otherwise the loaded form is not used. After
     * dismissal, AdsConsentIsSet records whether status became OBTAINED, and only OBTAINED sets
     * WpUtil.adsConsentObtained, which this class never clears.
     */
    public static void showConsentForm(final Activity act, final ConsentInformation consentInfo) {
        UserMessagingPlatform.loadConsentForm(
                act,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    act,
                                    new ConsentForm.OnConsentFormDismissedListener() {

                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            if (consentInfo.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                Log.d(TAG,"Ads Consent obtained.");
                                                saveBoolean(act,
                                                        "AdsConsentIsSet", true);
                                                WpUtil.adsConsentObtained = true;
                                            } else {
                                                saveBoolean(act,
                                                        "AdsConsentIsSet",false);
                                            }
                                            Log.d(TAG,"onConsentFormDismissed( ) " );
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                       Log.d(TAG,"onConsentFormLoadFailure() forError: " + formError.getMessage());
                    }
                });
    }

    /**
     * gatherConsent reads this flag once at its start, so it has to be set before that call to
     * take effect.
     */
    public static void setDebugMode(boolean val) {
        debugMode = val;
        Log.d(TAG,"isDebug set to " + val);
    }

    /**
     * Uses a fixed size: FULL_BANNER on tablets and large screens, BANNER otherwise. Returns null
     * when an ad license is found. Unlike the adaptive banner, onAdClosed is not forwarded to the
     * listener.
     */
    public View createBanner(LinearLayout bannerContainer, final AdEventListener listener) {
        if (!adsInitialized) Log.d(TAG, "Admob Mobile SDK is not initialized, Continuing anyway");
        if (adLicenseFound) {
            Log.d(TAG, "Admob CreateBanner, found Adlicense, returning");
            return null;
        }
        adView = new AdView(activity);

        adView.setAdSize((AppUtils.isTablet(activity) || AppUtils.isLargeScreen(activity) )?
                AdSize.FULL_BANNER: AdSize.BANNER);

        String adUnitId = activity.getResources().getString(R.string.adUnit);

        adView.setAdUnitId(adUnitId);
        bannerContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                Log.d(TAG, "Admob Ad clicked");
                // Code to be executed when the user clicks on an ad.
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "Admob Ad Closed");
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(TAG, "Admob onAdFailedToLoad error: " + adError.getMessage());
                // Code to be executed when an ad request fails.
                if (listener != null)
                    listener.onAdFailedToLoad(adError.getMessage());
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "Admob onAdImpression()");
                if (listener != null)
                    listener.onAdImpression();
                // Code to be executed when an impression is recorded
                // for an ad.
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "AdMob onAdLoaded()");
                // Errors while reading mediation details are ignored so the listener still hears
                // about the load.
                try {
                    // Logs which mediation adapter served the banner, when response info is
                    // present.
                    ResponseInfo response = adView.getResponseInfo();
                    if (response != null) {
                        String adapterClass = response.getMediationAdapterClassName();
                        Log.d(TAG, "Banner adapter class name: " + adapterClass);
                    }
                } catch(Exception ex) {

                }

                if (listener != null)
                    listener.onAdLoaded();
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "Admob onAdOpened()");
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();


        adView.loadAd(adRequest);
        return adView;
    }

}
