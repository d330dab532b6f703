/*
 * Shows the settings screen and fills one banner slot with ads from a rotation of providers.
 * onCreate builds the ad helpers and ties each checkbox and link to a stored preference or target.
 * For an unlicensed user it then posts setAds 1.5 seconds later. setAds picks a provider from a
 * counter saved in preferences, and each provider's failure callback hands the same container to
 * another loader: AdColony goes to the adaptive Google banner, Facebook to the plain Google
 * banner, and IronSource back to setAds after a delay. The shared handler carries every delayed
 * call, and onDestroy clears it along with the banners.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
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

public class SettingsActivity extends AppCompatActivity {
	
    /**
     * Holds this activity so the anonymous listeners below can pass a Context, since inside them
     * this refers to the listener.
     */
    Activity activity;
    String shareMessage = null;
    /**
     * Read from the islicensed preference in onCreate and again in onResume; while true, setAds
     * and loadAdColonyBanner return at once and no banner is requested.
     */
    private boolean licensed = false;

    /**
     * The rotation counter may reach maxAdSwitchCount + 1, so with 5 it runs through the values 0
     * to 6 before wrapping.
     */
    final int maxAdSwitchCount = 5;
    private AdView facebookBanner = null;
    private InterstitialAd interstitialAd = null;
    private FacebookAdHelper facebookHelper = null;
    AdColonyUtil adColonyHelper = null;
    IronSourceHelper ironSourceHelper = null;
    private AdmobUtil googleAdsHelper = null;
    AmazonApsUtil amazonAdsHelper = null;
    /**
     * Main-looper handler created in onCreate; it schedules the first setAds call and the
     * IronSource retries, and onDestroy removes whatever is still queued on it.
     */
    Handler handler = null;
    FallbackAdsHelper fallbackAdsHelper = null;


    /**
     * Requests an AdColony banner into the container, or into the home ads layout when null is
     * passed. It is reached only from loadFacebookBanner on installs that are not from Google
     * Play, and it does nothing if adColonyHelper is null.
     */
    private void loadAdColonyBanner( LinearLayout container){
        if( licensed || WpUtil.isPro ) return;
        if( container == null ){
            container = (LinearLayout) findViewById( R.id.layout_home_native_ads );
        }
        if( adColonyHelper != null){
            Log.d("SettingsActivity", "AdColony banner call.");
            adColonyHelper.setBannerContainer( container);
            // The parameter is reassigned above and so cannot be captured by the listener; this
            // final copy is what the callbacks use.
            final LinearLayout bannerContainer = container;
            AdColonyAdViewListener adListener = new AdColonyAdViewListener() {
                @Override
                public void onRequestFilled(AdColonyAdView adView) {
                    Log.d("SettingsActivity", "AdColonyAdViewListener onRequestFilled zoneID: "+ adView.getZoneId());
                    // WpUtil.isPro is checked again at fill time, so a license found after the
                    // request still keeps the banner out.
                    if ( bannerContainer != null && !WpUtil.isPro ) {
                        bannerContainer.addView(adView);
                        bannerContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    super.onRequestNotFilled(zone);
                    Log.d("SettingsActivity", "AdColony Banner onRequestNotFilled Not Filled zoneid: " + zone.getZoneID());
                    // A no-fill goes straight to the adaptive Google banner, whose own failure
                    // re-enters setAds.
                    loadAdaptiveGoogleBanner(bannerContainer);
                }
            };
            if( adColonyHelper.requestBanner( adListener)){
                Log.d("SettingsActivity", "AdColony ad request submitted.");
            }
        }
    }

    /**
     * Rotation slot 6. The helper gets the current license flag before loading. A failed load
     * posts a new setAds call 1601 ms later; the stored 6 then becomes 7, wraps to 0 and yields an
     * adaptive Google banner.
     */
    private void loadIronSourceBanner( LinearLayout container ){
        if( ironSourceHelper == null ) return;
        Log.d("SettingsActivity", "After AdColony failed, trying IronSource");
		ironSourceHelper.setLicensed( licensed );
        BannerListener bannerListener = new BannerListener() {
            @Override
            public void onBannerAdLoaded() {
                // called after a banner ad has been successfully loaded
                Log.d("SettingsActivity", "onBannerAdLoaded ironSource");
                // The container is shown only while unlicensed, so a late load does not reveal the
                // slot to a licensed user.
                if( !licensed ) {
                    container.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                // called after a banner has attempted to load an ad but failed.
                Log.d("SettingsActivity", "onBannerAdLoadFailed ironSource " + error);
                // try to set the ads again after some delay
                Log.d("SettingsActivity", "onBannerAdLoadFailed ironSource Trying again");
                // The retry goes through the shared handler so onDestroy can cancel it, and an
                // exception from setAds inside it is logged instead of escaping on the main
                // thread.
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setAds();
                        }catch (Exception ex ) {
                            Log.d("SettingsActivity", "PostDelayed failed " + ex.toString() );
                        }
                    }
                }, 1601);
            }
            @Override
            public void onBannerAdClicked() {
                // called after a banner has been clicked.
                Log.d("SettingsActivity", "onBannerAdClicked ironSource");
            }
            @Override
            public void onBannerAdScreenPresented() {
                // called when a banner is about to present a full screen content.
                Log.d("SettingsActivity", "onBannerAdScreenPresented ironSource");
            }
            @Override
            public void onBannerAdScreenDismissed() {
                // called after a full screen content has been dismissed
                Log.d("SettingsActivity", "onBannerAdScreenDismissed ironSource");
            }
            @Override
            public void onBannerAdLeftApplication() {
                // called when a user would be taken out of the application context.
                Log.d("SettingsActivity", "onBannerAdLeftApplication ironSource");
            }
        };
        ironSourceHelper.loadBanner( container, null, bannerListener);
    }


    /**
     * Clears the container and asks AdmobUtil for an adaptive banner. Rotation slots 0, 1 and 3
     * use it, and so does the AdColony no-fill path. An exception while creating the banner is
     * only logged and starts no other provider.
     */
    private void loadAdaptiveGoogleBanner( LinearLayout container){
        try {
            // Old views are removed first so an earlier provider's banner does not stay next to
            // the new one.
            container.removeAllViews();
            googleAdsHelper.createAdaptiveBanner(container, new AdEventListener() {
                @Override
                public void onAdClosed() {
                    Log.d("SettingsActivity", "onAdClosed() Google");
                }
                @Override
                public void onAdFailedToLoad(String adError) {
                    Log.d("SettingsActivity", "Adaptive Google Ads onAdFailedToLoad " + adError);
                    // A failed Google load re-enters setAds, which moves the rotation to the next
                    // provider. Because slots 0, 1 and 3 lead back here, repeated failures keep
                    // cycling through providers with no upper bound.
                    setAds();
                }
                @Override
                public void onAdImpression() {
                    Log.d("SettingsActivity", "Adaptive Google Ads onAdImpression()");
                }
                @Override
                public void onAdLoaded() {
                    Log.d("SettingsActivity", "Adaptive Google Ads loaded");
                }
            });
            Log.d("SettingsActivity", "Created Admob banner.");
        }catch (Exception ex){
            Log.d("SettingsActivity", "Admob Ads util failed "+ ex.toString() );
        }
    }


    /**
     * Non-adaptive Google banner, used only after a Facebook error. Unlike the adaptive loader it
     * does not clear the container first. A failed load likewise calls setAds and moves the
     * rotation on.
     */
    private void loadGoogleBanner( LinearLayout container){
        try {
            googleAdsHelper.createBanner(container, new AdEventListener() {
                @Override
                public void onAdClosed() {
                    Log.d("SettingsActivity", "onAdClosed() Google");
                }

                @Override
                public void onAdFailedToLoad(String adError) {
                    Log.d("SettingsActivity", "Google Ads onAdFailedToLoad " + adError);
                    setAds();
                }

                @Override
                public void onAdImpression() {
                    Log.d("SettingsActivity", "Google Ads onAdImpression()");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("SettingsActivity", "Google Ads loaded");
                }

            });
            Log.d("SettingsActivity", "Created Admob banner.");
        }catch (Exception ex){
            Log.d("SettingsActivity", "Admob Ads util failed "+ ex.toString() );
        }
    }

    
    /**
     * Picks and starts one banner provider for the settings ad slot. It returns early when any of
     * four checks turns ads off: the in-memory license flags, the isPro string resource, the
     * DisableAllAds preference, or the ads subscription flag. Otherwise it advances the counter
     * stored under AdSwitchCountForSetting, so the rotation carries on across visits and across
     * repeated failure calls.
     */
    void setAds(){
        if( licensed || WpUtil.isPro ) return;
        Log.d("SettingsActivity", "setAds() License status: isLicensed: "+ licensed +" WpUtil.isAdsLicensed: "+ WpUtil.isPro);
        if (getString(R.string.isPro).equalsIgnoreCase("true")){
            Log.d("SettingsActivity", "setAdView() This is a Pro version of the App so No Ads should show exiting");
            return;
        }
        if( AppUtils.getBooleanPref(this, "DisableAllAds", false)){
            Log.d("SettingsActivity", "DisableAllAds in effect");
            return;
        }
        if( WpUtil.getAdsSubscriptionFlg( this) ) {
            Log.d("SettingsActivity", "Found Ads Subcription");
            return;
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.layout_home_native_ads );
        // Whatever the previous provider left in the slot is cleared before the next one is
        // chosen.
        container.removeAllViewsInLayout();
        // Worked example: a stored 6 becomes 7, which is above maxAdSwitchCount + 1 (6), so 0 is
        // saved and the else branch loads the adaptive Google banner. A stored 0 becomes 1, also
        // Google. The full order is therefore 1 Google, 2 promotion, 3 Google, 4 Facebook, 5
        // Amazon, 6 IronSource, 0 Google.
        int adSwitchCount = AppUtils.getIntPref(this, "AdSwitchCountForSetting", 0);
        adSwitchCount++;
        if (adSwitchCount > (maxAdSwitchCount+1)) { adSwitchCount = 0; }
        AppUtils.saveIntPref(this, "AdSwitchCountForSetting", adSwitchCount);
        Log.d("SettingsActivity", "setAdView() adSwitchCount= "+ adSwitchCount);
        // A provider call that throws is only logged; no fallback runs until something calls
        // setAds again.
        try {
            if( adSwitchCount == 1 || adSwitchCount == 3 ){
                loadAdaptiveGoogleBanner( container );
            }else if( adSwitchCount == 2 ){
                fallbackAdsHelper.showPromotion(container);
            }else if( adSwitchCount == 4 ){
                loadFacebookBanner(container );
            }else if( adSwitchCount == 5 ){
                amazonAdsHelper.createAdmobBanner( container);
            }else if( adSwitchCount == 6){
                loadIronSourceBanner( container );
            }else {
                loadAdaptiveGoogleBanner( container );
            }
        }catch (Exception ex){
            Log.d("SettingsActivity", "setAdview() failed "+ ex.toString() );
        }
    }
    
    
    /**
     * Rotation slot 4. Without a container it returns. Installs not from Google Play get a short
     * toast and the AdColony path instead. Otherwise a Facebook banner is created in the container
     * and loaded with a listener whose error falls back to the plain Google banner. The banner is
     * kept in facebookBanner so onResume can hide it and onDestroy can destroy it.
     */
    void loadFacebookBanner(LinearLayout container ){
        if( container == null){
            Log.d("SettingsActivity", "Layout object was not provided exiting");
            return;
        }
        if( !WpUtil.isGooglePlayInstall ) {
            Toast.makeText( activity, "This app is not from Google Play", Toast.LENGTH_SHORT).show();
            loadAdColonyBanner(container);
            return;
        }

        // When createBanner gives null, nothing is loaded and no fallback runs.
        facebookBanner = new FacebookAdHelper(this, true).createBanner(container, null);
        if( facebookBanner != null ) {
            Log.d("SettingsActivity", "Calling Facebook loadAd with listener");
            facebookBanner.loadAd(
                    facebookBanner.buildLoadAdConfig()
                            .withAdListener(new AdListener() {
                                @Override
                                public void onError(Ad ad, AdError adError) {
                                    Log.d("SettingsActivity", "Facebook Ads error: " + adError.getErrorMessage() );
                                    // The container is made visible and then passed to
                                    // loadGoogleBanner, which adds its banner without clearing the
                                    // container.
                                    container.setVisibility(View.VISIBLE);
                                    loadGoogleBanner(container);
                                }
                                @Override
                                public void onAdLoaded(Ad ad) {
                                    Log.d("SettingsActivity", "Facebook Ads loaded " );
                                    if( !licensed || !WpUtil.isPro ){
                                        container.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAdClicked(Ad ad) {
                                    Log.d("SettingsActivity", "Remember if you are the Dev, Do NOT Click on Ads");
                                }

                                @Override
                                public void onLoggingImpression(Ad ad) {
                                    // Ad impression logged callback
                                }
                            })
                            .build());    //AdView.AdViewLoadConfig
        }
    }

    

    public SettingsActivity() {
    	    	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	    	
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }

    /**
     * Builds the ad helpers, reads the license and ties each settings control to its preference
     * key. The first ad request is scheduled last, once every helper that setAds can reach has
     * been set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.settinglayout2);
        activity = this;
        handler = new Handler( Looper.getMainLooper());
        facebookHelper = new FacebookAdHelper( this, true);
        adColonyHelper = new AdColonyUtil( this );
        fallbackAdsHelper = new FallbackAdsHelper(this, WpUtil.isAmazonApp);
        AdColonyUtil.configureZones(this);
        googleAdsHelper = new AdmobUtil( this );
        // An IronSourceAppID resource of "none" leaves ironSourceHelper null, and
        // loadIronSourceBanner, onPause, onResume and onDestroy each check for that.
        String IronSourceAppID = getString(R.string.IronSourceAppID);
        if (!IronSourceAppID.equalsIgnoreCase("none"))    {
            ironSourceHelper = new IronSourceHelper( this, IronSourceAppID);
        }

        // With no stored islicensed value, the license falls back to WpUtil.isPro; a licensed user
        // gets AdColony paused.
        licensed = AppUtils.getBooleanPref(this, "islicensed", WpUtil.isPro );
        adColonyHelper.setPaused( licensed );

        CheckBox chkDarkTheme = (CheckBox) findViewById(R.id.chkDarkTheme);
        chkDarkTheme.setChecked( AppUtils.getBooleanPref(SettingsActivity.this, "IsDarkTheme", false ));
        // A resource value of "false" hides the dark-theme checkbox, but its checked state is
        // still loaded from the stored preference.
        String enableDarkLightTheme = getString(R.string.EnableDarkLightTheme);
        if( enableDarkLightTheme.equalsIgnoreCase("false")){
            chkDarkTheme.setVisibility( View.GONE);
        }
        chkDarkTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chkBox = (CheckBox)v;
                // Both the stored preference and the static WpUtil.isDarkTheme are written, so the
                // in-memory flag matches what is saved.
                AppUtils.saveBooleanPref(activity, "IsDarkTheme", chkBox.isChecked() );
                WpUtil.isDarkTheme = chkBox.isChecked();
            }
        });

        LinearLayout layoutFacebookPage = (LinearLayout) findViewById(R.id.layoutFacebookPage);
        String showFacebookPageSetting = getString(R.string.showFacebookPageSetting);
        // The row is hidden only for a resource value of "false"; any other value makes it open
        // WpUtil.facebookPageUrl. Both paths tolerate a layout that lacks the row.
        if( showFacebookPageSetting.equalsIgnoreCase("false") ){
            if( layoutFacebookPage != null ) { layoutFacebookPage.setVisibility(View.GONE); }
        }else {
            if (layoutFacebookPage != null) {
                layoutFacebookPage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.openUrl(WpUtil.facebookPageUrl, activity);
                    }
                });
            }
        }

        TextView txtPrivacy = (TextView) findViewById(R.id.txtPrivacyPolicy);
        if( txtPrivacy != null){
            txtPrivacy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    Intent intent = new Intent(activity, AboutAndPrivacyActivity.class);
                    activity.startActivity(intent);
                } });
        }
        
        // With nothing saved, the reminder setting starts unchecked (reminder enabled) and
        // keep-screen-on starts checked; each click writes the new state straight to its key.
        CheckBox chkDisableReminder = (CheckBox ) findViewById(R.id.chkDisableReminder);
    	if( chkDisableReminder != null){
	    	boolean reminderDisabled = AppUtils.getBooleanPref( activity, "disableDevotionReminder", false);
	    	chkDisableReminder.setChecked( reminderDisabled );
	    	chkDisableReminder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					CheckBox chkBox = (CheckBox) v;
					AppUtils.saveBooleanPref( activity , "disableDevotionReminder", chkBox.isChecked() );
				}	});
    	}
        
    	CheckBox chkKeepScreenOn = (CheckBox ) findViewById(R.id.chkKeepScreenOn);
    	if( chkKeepScreenOn != null){
	    	boolean isKeepScreenOnEnabled = AppUtils.getBooleanPref( activity, "keepScreenOn", true);
	    	chkKeepScreenOn.setChecked( isKeepScreenOnEnabled );
	    	chkKeepScreenOn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					CheckBox checkbox = (CheckBox ) v;
					AppUtils.saveBooleanPref( activity , "keepScreenOn", checkbox.isChecked() );
				}	});
    	}

    	// Opens a fixed external profile link through AppUtils.openUrl; the row is optional in the
    	// layout.
    	LinearLayout layoutTwitter = (LinearLayout) findViewById( R.id.layoutTwitter );
    	if (layoutTwitter != null){
	    	layoutTwitter.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppUtils.openUrl("https://twitter.com/ExampleVendor",activity);
				}	});
    	}

    	// Initialize Amazon APS ads
         try {
            // If this constructor throws, amazonAdsHelper stays null. Rotation slot 5 then throws,
            // and setAds catches that and only logs it.
            amazonAdsHelper = new AmazonApsUtil( this );
            amazonAdsHelper.setAdLicenseFound( WpUtil.isPro );
        }catch (Exception ex ){
            Log.d("SettingsActivity", "Failed to initialize Amazon APS Ads");
        }

 	    try {
            // Set Ads
            if (!licensed) {
                // Ads are requested 1.5 seconds after creation instead of synchronously. The
                // helper objects created above, such as the Amazon one, must already exist when
                // the rotation runs.
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        setAds();
                    }
                }, 1500);
            }
        }catch (Exception ex ){
 	        Log.d("SettingsActivity","Exception from calling ads: "+ ex.toString() );
        }

        // Share message
        shareMessage = activity.getString(R.string.facebook_defaultmsg);

    }
    
   

    /**
     * Releases every banner helper that may hold a view, then drops all pending handler work,
     * including the delayed setAds and any IronSource retry, so none of it runs after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        if( ironSourceHelper != null){ ironSourceHelper.destroyBanner();}
        if( adColonyHelper != null){ adColonyHelper.destroyBanner();}
        if( googleAdsHelper != null){ googleAdsHelper.destroyBanner();}
        if( facebookBanner != null){ facebookBanner.destroy();}
        handler.removeCallbacksAndMessages(null);
    	super.onDestroy();    	
    }



    @Override 
    protected void onPause() {    	
    	super.onPause();
        // Only IronSource is paused here; onResume resumes it after refreshing its license flag.
        if( ironSourceHelper != null){ ironSourceHelper.pauseBanner(this); }
    }

    /**
     * Re-reads the license on every return to the screen and hides the Facebook banner if a
     * license is now present. Exceptions are only logged, so super.onResume is still reached.
     */
    @Override
    protected void onResume(){
    	try {
            licensed = androidx.preference.PreferenceManager.getDefaultSharedPreferences( this ).getBoolean("islicensed", WpUtil.isPro );
            if( licensed || WpUtil.isPro ) {
                if( facebookBanner != null){ facebookBanner.setVisibility( View.GONE);}
            }
            if( ironSourceHelper != null){ ironSourceHelper.setLicensed( licensed); ironSourceHelper.resumeBanner(this); }
        }catch (Exception ex ){
    	    Log.d("SettingsActivity", "OnResume "+ ex.toString());
        }
    	
        super.onResume();
    }
    
    

    @Override
    public void onStart() {
        super.onStart();
        Log.d("SettingsActivity", "onStart()...");
    }



    @Override
    protected void onStop() { 	        
        // Only logs; in the Amazon build it also notes that Google indexing is skipped.
        Log.d("SettingsActivity", "onStop()");
        if( WpUtil.isAmazonApp) {
            Log.d("SettingsActivity", "onStop, Amazon environment skipping Google indexing");
        }
    	super.onStop();
    }


}
