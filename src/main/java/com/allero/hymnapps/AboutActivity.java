/*
 * An About screen that lists other apps, offers rate and store buttons, sells ad-free and music
 * licenses, and fills one banner slot from a rotating set of ad networks. Amazon builds handle
 * purchases through PurchasingService and an AmazonPurchaseObserver; other builds go through
 * PurchaseHelper. The license state lives in several places that must agree: the isLicensed field,
 * WpUtil.isPro, WpUtil.musicEnabled and the "islicensed" and "validMusicLicense" preferences.
 * onCreate wires the views and posts the first setAds call. onResume re-reads the preferences and
 * asks the store for purchase updates. Each failed banner load calls setAds again, and onDestroy
 * tears the banners down and clears the handler queue.
 */
package com.allero.hymnapps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.amazon.device.iap.PurchasingService;
import app.ads.NoAdsProduct;
import com.allero.billing.Utils.InAppBillingActivity;
import com.allero.billing.Utils.PurchaseHelper;
import com.allero.chantsdesperance.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.ArrayList;

import app.ads.AdColonyUtil;
import app.ads.AdEventListener;
import app.ads.AdmobUtil;
import app.ads.AmazonApsUtil;
import app.ads.FacebookAdHelper;
import app.ads.WpUtil;
import app.book.list.IronSourceHelper;
import store.AdsHelper;
import store.AmazonPurchaseObserver;
import app.util.AppItem;
import app.util.AppListAdapter;
import app.util.AppUtils;

/**
 * Every banner loader calls setAds again when a load fails. setAds reads the license flags, and
 * the purchase callbacks write them, so those callbacks can stop later ad loads.
 */
public class AboutActivity extends AppCompatActivity {
    PurchaseHelper billingClient = null;
	WebView aboutWebView = null;
	WebView creditWebView = null;
	ImageButton rateButton = null;
	/**
	 * Main-looper handler for the delayed setAds calls. onDestroy empties its queue, so no queued
	 * call runs after the activity is gone.
	 */
	Handler mainHandler = null;
	String aboutUrl = "file:///android_asset/about.html";
    String creditUrl = "file:///android_asset/credit.html";
    /**
     * Ad-free flag. It is read from the "islicensed" preference in onCreate and onResume, and
     * purchase and revoke callbacks overwrite it.
     */
    private boolean isLicensed=false;
    /**
     * Set only in onResume from the "validMusicLicense" preference. It decides whether the
     * imgPayTunes button sells a license or reports one already held.
     */
    private boolean validMusicLicense = false;
    /**
     * Ceiling of the ad rotation. The stored counter runs from 1 to adSwitchMax + 1, which is 6.
     */
    final int adSwitchMax = 5;
    Activity activityContext=null;
    final int adSwitchStart = 2;
    protected NoAdsProduct rateProduct;
    /**
     * Built only on the Amazon path, in setupPurchases, and handed to the purchase observer.
     */
    AdsHelper productAdapter=null;
    /**
     * Passed as the "Catalog" extra when an Amazon build starts InAppBillingActivity for music.
     */
    protected NoAdsProduct musicProduct;
	private AdView facebookAdView=null;
    private InterstitialAd interstitialAd = null;
	private FacebookAdHelper adManager=null;
	private AdColonyUtil adColonyUtil = null;
    private Uri uriA=null;
	private Uri uriB=null;
    AppListAdapter appListAdapter = null;
	ListView appListView=null;
	private IronSourceHelper ironSourceBanner=null;
	private AdmobUtil admobUtil=null;
    AmazonApsUtil bannerManager=null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutlayout2);

        mainHandler = new Handler(Looper.getMainLooper());

		adManager = new FacebookAdHelper(this, true);
        adColonyUtil = new AdColonyUtil(this);
		AdColonyUtil.configureZones(this);
        appListAdapter = new AppListAdapter(this);
		appListAdapter.load();
        // Must be set before initBillingClient, because PurchaseHelper is built with
        // activityContext; PurchaseListener and the click handler also rely on it.
        activityContext = this;
		try {
            // If either setup throws, the exception is only logged and billingClient may stay
            // null; the click handler and onResume check for null before using it.
            if (!WpUtil.isAmazonApp)
            	initBillingClient();
            else
                setupPurchases();

		}catch (Exception e){
			Log.d("aboutActivity",e.toString());
		}
		String ironSourceAppId = getString(R.string.IronSourceAppID);
		// The value "none" turns IronSource off. ironSourceBanner then stays null, so rotation
		// slot 2 loads nothing and pause, resume and destroy skip it.
		if(!ironSourceAppId.equalsIgnoreCase("none")) {
			ironSourceBanner = new IronSourceHelper(this, ironSourceAppId);
		}
        admobUtil = new AdmobUtil(this);
        bannerManager = new AmazonApsUtil(this);

        try {
            appListView=findViewById(R.id.listViewApps);
            appListView.setAdapter(appListAdapter);
			appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // item is used only on the Play path. Amazon builds open the same store URL
                    // whatever row is tapped.
                    AppItem item = appListAdapter.getItem(position);
                    if(WpUtil.isAmazonApp)
                        AppUtils.openUrl(WpUtil.amazonStoreUrl,activityContext);
                    else
                        AppUtils.openPlayStore(activityContext,item.packageName);
				}
			});
		} catch (Exception e) {
			Log.d("aboutActivity","Listview for Apps failed. "+e.toString());
		}
        // When the preference has never been written, WpUtil.isPro is the default.
        isLicensed = AppUtils.getBooleanPref(this,"islicensed",WpUtil.isPro);
		////////////////////////////////////////
		///Prepare Remove Ads NoAds products and Music
        rateProduct = new NoAdsProduct(getString(R.string.skuAdsId),R.string.skuAdsId, NoAdsProduct.ManagementType.MANAGED);

        musicProduct  = new NoAdsProduct(getString(R.string.skuMusicId), R.string.payforMusicExplain, NoAdsProduct.ManagementType.MANAGED);
        ////////////////////////////////////////
		rateButton = findViewById(R.id.imgButRateme);
		rateButton.setOnClickListener(clickListener);
		findViewById(R.id.imgPayAds).setOnClickListener(clickListener);
		findViewById(R.id.imgPayTunes).setOnClickListener(clickListener);
        // AmazonApsUtil is told the license state before any banner can be created.
        bannerManager.setAdLicenseFound(WpUtil.isPro || isLicensed);

		ImageButton appOnAmazon =  findViewById(R.id.imgAboutOtherApps);
		if (appOnAmazon!=null) {
			appOnAmazon.setOnClickListener(clickListener);
		}
		//%%%%%%%% SETUP AD Postings
		//

        try {
			// The first ad request runs one second after creation, on the main thread. If the
			// activity is destroyed first, onDestroy removes the pending call.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setAds();
				}
			}, 1000);
		} catch (Exception e) {
		    Log.d("aboutActivity","Exception while calling setNativeAdsExpress() "+e.toString());
		}
        // Hide the privacy links and set their click handler
        ImageView privacyView = this.findViewById(R.id.imgPrivacy);
        // The privacy views are hidden but keep their click handler, so making them visible is all
        // it takes to enable them.
        if(privacyView !=null){
            privacyView.setVisibility(View.GONE);
            privacyView.setOnClickListener(clickListener);
		}
        TextView privacyTxt = findViewById(R.id.txtPrivacyPol);
        if(privacyTxt !=null){
            privacyTxt.setVisibility(View.GONE);
            privacyTxt.setOnClickListener(clickListener);
        }

	}

   // Rotates through the ad networks on each call unless ads are licensed or disabled.
   void setAds()
   {
       // Four checks run in order: the in-memory flags, the isPro string resource, the
       // DisableAllAds preference and the ads subscription flag. Any one of them returns before
       // the counter is touched, so the rotation does not advance.
       if (isLicensed || WpUtil.isPro){
           return;
       }
       Log.d("aboutActivity","setAds() License status: isLicensed: "+isLicensed+" WpUtil.isAdsLicensed: "+WpUtil.isPro);
       if( getString(R.string.isPro).equalsIgnoreCase("true") )
       {
           Log.d("aboutActivity","setAdView() This is a Pro version of the App so No Ads should show exiting");
           return;
       }
       boolean noAds = AppUtils.getBooleanPref(this,"DisableAllAds",false);
       if(noAds)
       {
           Log.d("aboutActivity","DisableAllAds in effect");
           return;
       }
       if (WpUtil.getAdsSubscriptionFlg(this))
       {
           Log.d("aboutActivity","Found Ads Subcription");
           return;
       }
       // layout can be null if the view is missing. Only loadFacebookBanner checks for null
       // itself; the AdMob loaders catch the resulting exception.
       LinearLayout layout = this.findViewById(R.id.layout_home_native_ads);
       // The counter persists across visits. A stored 0 becomes 1, a stored 5 becomes 6, and a
       // stored 6 becomes 7, which exceeds 6 and wraps to 1. Slots 6 and 1 both load the adaptive
       // banner, so it shows twice in a row at the wrap.
       int adSwitchCount = AppUtils.getIntPref(this,"AdSwitchCountForAbout",0) + 1;
       if(adSwitchCount > adSwitchMax + 1)
           adSwitchCount = 1;
       AppUtils.saveIntPref(this,"AdSwitchCountForAbout",adSwitchCount);
       Log.d("aboutActivity","setAdView() adSwitchCount= "+adSwitchCount);
       // Slots: 1 and 6 adaptive AdMob, 2 IronSource, 3 standard AdMob, 4 Facebook, 5 Amazon APS
       // or standard AdMob. Any other value falls to standard AdMob.
       switch(adSwitchCount)
       {
               case 1:
               case 6:
                   try {
                       loadAdaptiveGoogleBanner(layout);
                   } catch (Exception e) {
                       return;
                   }
                   break;
               case 2:
                   loadIronSourceBanner(layout);
                   break;
               case 4:
                   loadFacebookBanner(layout);
                    break;
               case 5:
                   // Only Amazon builds use the AmazonApsUtil banner in slot 5; other builds load
                   // the standard AdMob banner there.
                   if (WpUtil.isAmazonApp) {
                       bannerManager.createAdmobBanner(layout);
                   } else
                       loadGoogleBanner(layout);
                   break;
               case 3:
               default:
                   loadGoogleBanner(layout);
                   break;
       }
   }
	void loadFacebookBanner(LinearLayout layout)
	{
		if (layout == null)
		{Log.d("aboutActivity","Layout object was not provided exiting");
			return ;
		}
		// When toasts are on, installs not from Google Play get a notice and no Facebook banner;
		// with toasts off the banner is requested.
		if (!WpUtil.isGooglePlayInstall && WpUtil.showToasts)
		{
			Toast.makeText(activityContext, "This app is not from Google Play", Toast.LENGTH_SHORT).show();
			return;
		}
		// A new FacebookAdHelper is built on each call rather than reusing adManager. If
		// createBanner returns null, no load is made and setAds is not re-entered, so the slot
		// stays empty.
		facebookAdView= new FacebookAdHelper(this, true).createBanner(layout,null);
		if(facebookAdView!=null)
		{
			Log.d("aboutActivity","Calling Facebook loadAd with listener");
			facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError adError) {
					Log.d("aboutActivity", "Facebook Ads error: " + adError.getErrorMessage());
                    // A Facebook error goes straight to the adaptive AdMob banner without
                    // advancing the counter. If that load also fails, its own callback calls
                    // setAds.
                    layout.setVisibility(View.VISIBLE);
                    loadAdaptiveGoogleBanner(layout);
				}

				@Override
				public void onAdLoaded(Ad ad) {
					Log.d("aboutActivity","Facebook Ads loaded ");
					// The layout is made visible unless both isLicensed and WpUtil.isPro are true.
					if(!isLicensed || !WpUtil.isPro)
				        layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdClicked(Ad ad) {
					Log.d("aboutActivity","Remember if you are the Dev, Do NOT Click on Ads");
				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}
			}).build());

		}
	}
	private void setupPurchases(){
		// Four products: the ad-free and music SKUs as managed items, and one subscription for
		// each.
		ArrayList<NoAdsProduct> noAdsEntries = new ArrayList<>();
		noAdsEntries.add(new NoAdsProduct(getString(R.string.skuAdsId), R.string.RemoveAdsForEver, NoAdsProduct.ManagementType.MANAGED));
		noAdsEntries.add(new NoAdsProduct(getString(R.string.skuMusicId), R.string.skuMusicId, NoAdsProduct.ManagementType.MANAGED));
		noAdsEntries.add(new NoAdsProduct(getString(R.string.skuAdsSubscription), R.string.RemoveAdsSubc, NoAdsProduct.ManagementType.SUBSCRIPTION));
		noAdsEntries.add(new NoAdsProduct(getString(R.string.skuMusicSubcription), R.string.skuAdsSubscription, NoAdsProduct.ManagementType.SUBSCRIPTION));
		productAdapter = new AdsHelper(noAdsEntries);

		// The observer matches store responses against productAdapter's products and forwards
		// results to PurchaseListener. Registering in onCreate puts it in place before onResume
		// asks Amazon for user data and purchase updates.
		final AmazonPurchaseObserver purchaseObserver = new AmazonPurchaseObserver(productAdapter);
		purchaseObserver.setContext(this);
		purchaseObserver.setCallback(new PurchaseListener());

		PurchasingService.registerListener(this.getApplicationContext(), purchaseObserver);
	}


	/**
	 * Loads an adaptive AdMob banner into the layout; on failure the next ad source is tried.
	 */
	private void loadAdaptiveGoogleBanner(final LinearLayout layout)
	{
		try {
			// Clears whatever an earlier network left in the slot before the adaptive banner is
			// added.
			layout.removeAllViews();
			admobUtil.createAdaptiveBanner(layout,new AdEventListener() {

				@Override
				public void onAdFailedToLoad(String s) {
					Log.d("aboutActivity", "Adaptive Google Ads onAdFailedToLoad "+s);
					// A failed load calls setAds again, which advances the stored counter, so the
					// next network in the rotation is tried; this repeats for each failure while
					// the activity is alive.
					setAds();
				}
				@Override
				public void onAdImpression() {
					Log.d("aboutActivity","Adaptive Google Ads onAdImpression()");
				}
				@Override
				public void onAdLoaded() {
					Log.d("aboutActivity","Adaptive Google Ads loaded");
				}

				@Override
				public void onAdClosed() {
					Log.d("aboutActivity","onAdClosed() Google");
				}
			});
			Log.d("aboutActivity","Created Admob banner.");
		} catch (Exception e) {
			Log.d("aboutActivity","Admob Ads util failed "+e.toString());
		}
	}

	/**
	 * Loads a standard AdMob banner into the layout; on failure the next ad source is tried.
	 */
	private void loadGoogleBanner(final LinearLayout layout)
	{
		try {
			// Unlike the adaptive loader, this one does not clear the layout before creating the
			// banner.
			admobUtil.createBanner(layout,new AdEventListener() {

				@Override
				public void onAdFailedToLoad(String s) {
					Log.d("aboutActivity", "Google Ads onAdFailedToLoad "+s);
					// Same retry as the adaptive banner: setAds advances the stored counter, so
					// the next slot in the rotation is tried.
					setAds();
				}
				@Override
				public void onAdImpression() {Log.d("aboutActivity","Google Ads onAdImpression()");}
				@Override
				public void onAdLoaded() {
					Log.d("aboutActivity","Google Ads loaded");
				}

				@Override
				public void onAdClosed() {
					Log.d("aboutActivity","onAdClosed() Google");
				}
			});
			Log.d("aboutActivity","Created Admob banner.");
		} catch (Exception e) {
			Log.d("aboutActivity","Admob Ads util failed "+e.toString());
		}
	}

    private void loadIronSourceBanner(final LinearLayout layout) {
        // With no IronSource app id this does nothing and no fallback is scheduled.
        if (ironSourceBanner != null) {
            Log.d("aboutActivity", "After AdColony failed, trying IronSource");
            // The current license state is passed in before the load.
            ironSourceBanner.setLicensed(isLicensed);
            ironSourceBanner.loadBanner(layout, null, new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
					Log.d("aboutActivity", "onBannerAdLoaded ironSource");
					// The layout is shown only while isLicensed is false.
					if (!isLicensed)
                        layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                    Log.d("aboutActivity", "onBannerAdLoadFailed ironSource " + ironSourceError);
                    Log.d("aboutActivity", "onBannerAdLoadFailed ironSource " + "Trying again");
                    // The retry is posted with a delay so the next network is not requested right
                    // inside the failing callback; setAds is wrapped because the activity may be
                    // gone by then.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                setAds();
                            } catch (Exception e) {
                            	Log.d("aboutActivity","PostDelayed failed "+e.toString());
                            }
                        }
                    }, 1601);
                }

                @Override
                public void onBannerAdClicked() {
                    Log.d("aboutActivity", "onBannerAdClicked ironSource");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Log.d("aboutActivity", "onBannerAdScreenPresented ironSource");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Log.d("aboutActivity", "onBannerAdScreenDismissed ironSource");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    Log.d("aboutActivity", "onBannerAdLeftApplication ironSource");
                }
            });
        }
    }


    /**
     * Receives Amazon store callbacks and copies the results into the activity fields, the WpUtil
     * flags and the preferences. The same sequence runs on both grant and revoke.
     */
    private class PurchaseListener implements AmazonPurchaseObserver.AmazonObserverCallback {

		/**
		 * Set by onGetIdResponse. When present, it prefixes the SKU to build a per-user preference
		 * key.
		 */
		String userId = null;

        /**
         * SKUs are compared case-insensitively against the string resources. The ad SKU and the ad
         * subscription both drive the ad license; the music SKU and the music subscription both
         * drive the music license. The ad branch also hides the banner layout at once.
         */
        private void saveLicenseState(String sku,boolean newValue)
        {
			if (sku.equalsIgnoreCase(getString(R.string.skuAdsId)) || sku.equalsIgnoreCase(getString(R.string.skuAdsSubscription))) {
				isLicensed = newValue;
				WpUtil.isPro = newValue;
				AppUtils.saveBooleanPref(activityContext, "islicensed", WpUtil.isPro);
				hideNativeAds();
				Log.d("aboutActivity","Saved Ads License");
				if (sku.equalsIgnoreCase(getString(R.string.skuAdsSubscription)))
				{
					AppUtils.saveBooleanPref(activityContext, "adsSubscription", true);
				}
			}
			if (sku.equalsIgnoreCase(getString(R.string.skuMusicId)) || sku.equalsIgnoreCase(getString(R.string.skuMusicSubcription))) {
				WpUtil.musicEnabled = newValue;
				AppUtils.saveBooleanPref(activityContext, "validMusicLicense", newValue);
				Log.d("aboutActivity","Saved Music license.");
				if (sku.equalsIgnoreCase(getString(R.string.skuMusicSubcription)))
				{
					AppUtils.saveBooleanPref(activityContext, "MusicSubscription", true);
				}
			}
			if(userId !=null)
				AppUtils.saveBooleanPref(activityContext,userId+sku,true);
        }
		@Override
		public void onPurchaseRevoked(final String item){
			 // Revoking clears the in-memory flags, persists false and removes the subscription
			 // marker. The toast below shows for any revoked item, including one that matches
			 // neither group.
			 if (item.equalsIgnoreCase(getString(R.string.skuAdsId)) || item.equalsIgnoreCase(getString(R.string.skuAdsSubscription))){
				 Log.d("aboutActivity","OnPurchaseRevoked Item "+item+" was revoked. reseting...");
			 	//Revoke the ads-free license
				isLicensed = false;
				WpUtil.isPro = false;
				AppUtils.saveBooleanPref(activityContext,"islicensed",isLicensed);
				if (item.equalsIgnoreCase(getString(R.string.skuAdsSubscription)))
				{
					AppUtils.removeSetting(activityContext, "adsSubscription");
				}
			 }
			if (item.equalsIgnoreCase(getString(R.string.skuMusicId)) || item.equalsIgnoreCase(getString(R.string.skuMusicSubcription))){
				WpUtil.musicEnabled = false;
				AppUtils.saveBooleanPref(activityContext,"validMusicLicense",false);
				if (item.equalsIgnoreCase(getString(R.string.skuMusicSubcription)))
				{
					AppUtils.removeSetting(activityContext, "MusicSubscription");
				}
			}
			if(userId !=null)
				AppUtils.saveBooleanPref(activityContext,userId+item,false);
			Toast.makeText(activityContext, getString(R.string.purchaseRevoked),Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPurchaseResponse(final int memStatus, final String item) {
			Log.d("aboutActivity","Amazon purchaseStatus status: "+memStatus+" "+(item !=null?"sku:"+item:""));
			// Status 0 shows the success message and status 1 the restored message; both save the
			// license when a SKU is given. For example, status 1 with the ad SKU sets isLicensed
			// and hides the ads. Any other status shows only the failure message.
			if (memStatus == 0 || memStatus == 1) {
				String message = activityContext.getString(R.string.purchaseRestored);
				if(memStatus== 0){
					message = activityContext.getString(R.string.purchaseSuccessMsg);
				}
				if (item!=null) {
					saveLicenseState(item, true);
				}

				AppUtils.showDialog(message, activityContext.getString(R.string.purchaseSuccessTitle), activityContext);
			}else
			{
				AppUtils.showMessage(activityContext.getString(R.string.purchaseHasFailedMsg),activityContext);
			}
		}

		@Override
		public void onPurchaseUpdate(String SKU, boolean sync) {
            // The sync flag is the new license value, so an update reporting false turns the
            // matching license off.
            saveLicenseState(SKU,sync);
		}

		@Override
		public void onGetIdResponse(int requestStatus, String s) {
			// Only status 0 replaces userId; other statuses keep the previous id, which may still
			// be null.
			if (requestStatus == 0) {
				Log.d("onGetIdResponse","currentUserId: "+userId+" LoginUserId: "+s);
				Log.d("aboutActivity","onGetIdResponse () need reviewing for multi-user devices");
				userId = s;
			}
		}

		@Override
		public void onItemDataResponse(int requestStatus, ArrayList<String> itemDataList) {
			Log.d("OnITemDataResponse-lst","status: 0");
			// Entries are expected as "sku~price". indexOf > 0 requires text before the tilde.
			// Splitting "abc~1.99" gives key "abc" and value "1.99", stored trimmed. "abc~" splits
			// to a single part and is skipped, and parts after the second are ignored.
			for(String pair : itemDataList) {
				if (pair.indexOf("~")> 0) {
					String[] sideStr = pair.split("~");
					if (sideStr.length > 1) {
						Log.d("onItemDataResponse-","Saving prices of sku "+pair);
						String sku = sideStr[0];
						String price = sideStr[1];
						AppUtils.saveStringPref(activityContext,sku.trim(),price.trim());
					}
				}
			}
		}
	}

	/**
	 * Hides only the banner container; the loaded ad views stay attached.
	 */
	private void hideNativeAds(){
		LinearLayout adLayout = findViewById(R.id.layout_home_native_ads);
		if(adLayout !=null)
			adLayout.setVisibility(View.GONE);
	}

	/**
	 * Initializes Play billing and listens for ads-free purchases.
	 */
	private void initBillingClient(){
        // The client is created and started once. The listener below is set again on every call.
        if (billingClient == null){
            billingClient = new PurchaseHelper(activityContext);
            billingClient.startBilling();
        }
        billingClient.setPurchaseListener(new PurchaseHelper.PurchaseListener() {
            @Override
            public void onPurchaseSucceeded(final NoAdsProduct pushedItem){
                // Only the in-memory flags and the ad layout change here. Music purchases are not
                // handled by this listener.
                if ((pushedItem.sku==PurchaseHelper.adsSku)||(pushedItem.sku==PurchaseHelper.adsSubscriptionSku)) {
                    isLicensed = true;
                    WpUtil.isPro = true;
                    //Hide AD
                    LinearLayout layout = findViewById(R.id.layout_home_native_ads);
                    if(layout!=null)
                        layout.setVisibility(View.GONE);

                }
            }
            @Override
            public void onPurchaseFailed2(String s,int e){
                Log.d("aboutActivity","Purchase Failed "+e);
            }
        });
    }


	@Override
	protected void onDestroy() {
		 // The Facebook view is emptied and destroyed, and the field is nulled so the view is not
		 // referenced after destruction.
		 if(facebookAdView!=null ){
			 facebookAdView.removeAllViews();
			 facebookAdView.destroy();
			 facebookAdView=null;
		 }
		// A failure while destroying billing is logged, so the ad teardown that follows still
		// runs.
		try {
			if(billingClient !=null) {
				billingClient.destroy();
				billingClient=null;
			}
		} catch (Exception e) {
			Log.d("aboutActivity","onDestroy "+e.toString());
		}
        if(adColonyUtil!=null)
            adColonyUtil.destroyBanner();
        if(ironSourceBanner!=null)
			ironSourceBanner.destroyBanner();
        if(admobUtil!=null)
            admobUtil.destroyBanner();
		// A null token removes every pending runnable, including the first setAds call and any
		// IronSource retry still waiting.
		mainHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// IronSource is paused only when it was configured.
		if (ironSourceBanner!=null)
			ironSourceBanner.pauseBanner(this);
	}

	@Override
	protected void onResume() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// On Amazon, getUserData and getPurchaseUpdates(false) return asynchronously to
		// PurchaseListener, which may change the license flags after this method returns.
		if(WpUtil.isAmazonApp) {
            Log.d("aboutActivity","onResume: call getUserData");
			PurchasingService.getUserData();
			Log.v("aboutActivity", "WppAmazonInApp Validating SKUs with Amazon");
            Log.d("aboutActivity","onResume: getPurchaseUpdates");
            PurchasingService.getPurchaseUpdates(false);
		}
        else if (billingClient!=null)
			billingClient.queryPurchases2();
		if (ironSourceBanner!=null)
			ironSourceBanner.resumeBanner(this);
		// If "islicensed" was never saved, the ads subscription flag is the default. This read
		// overwrites any in-memory value set earlier.
		isLicensed = preferences.getBoolean("islicensed", WpUtil.getAdsSubscriptionFlg(this));
		if (isLicensed||WpUtil.isPro) {
			hideNativeAds();
		}
		validMusicLicense = preferences.getBoolean("validMusicLicense", false);
		// AdColony is paused while the ad license is held. adColonyUtil is created unconditionally
		// in onCreate, so no null check is needed.
		adColonyUtil.setPaused(isLicensed);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d("aboutActivity","onStop()");
		super.onStop();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String errmsg=null;
			// All the rate, store, purchase and privacy buttons share this handler and are told
			// apart by view id.
			switch (v.getId()) {
				case R.id.imgButRateme:
                    try {
					    if (!WpUtil.isAmazonApp)
                            AppUtils.openPlayStore(AboutActivity.this, getPackageName());
                        else
                            AppUtils.openUrl(WpUtil.amazonStoreUrl,activityContext);
                    } catch (ActivityNotFoundException e) {
						// The Google message is the default and is replaced on Amazon builds.
						errmsg = activityContext.getString(R.string.unableToActivateGoogleStore);
						if (WpUtil.isAmazonApp)
							errmsg = activityContext.getString(R.string.unableToActivateAmazonStore);
						Toast.makeText(AboutActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.imgAboutOtherApps:
                    try {
                        if (WpUtil.isAmazonApp)
                            AppUtils.openUrl(WpUtil.amazonStoreUrl,activityContext);
                        else
                            AppUtils.openAmazonStoreApp(AboutActivity.this, "pub:SamplePublisher/SampleAuthor");
					} catch (Exception e) {
						errmsg = activityContext.getString(R.string.unableToActivateGoogleStore);
						if (WpUtil.isAmazonApp)
							errmsg = activityContext.getString(R.string.unableToActivateAmazonStore);
						Toast.makeText(AboutActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.imgPayAds:
					// Returns only when both flags are true. Otherwise the purchase dialog is
					// shown, with billingClient possibly null on Amazon builds.
					if (isLicensed && WpUtil.isPro) return;
					Point p1 = new Point(25,73);
					Point p2 = new Point(295, 375);
					WpUtil.showRemoveAdsPurchase(activityContext,v,p1,p2,billingClient);
					break;
                case R.id.imgPayTunes:
                    // Either music flag counts as licensed: the button is disabled for the rest of
                    // this activity's life and no purchase starts.
                    if (( validMusicLicense) || (WpUtil.musicEnabled)) {
                        String message = activityContext.getString(R.string.validLicenseMsg);
                        Toast.makeText(activityContext, message, Toast.LENGTH_SHORT).show();
                        v.setEnabled(false);
                        return;
                    }
                    if(WpUtil.isAmazonApp) {
                    	// The "settingKey" value matches the preference key onResume reads, so
                    	// once the purchase is recorded, later resumes treat music as licensed.
                    	Intent purchase = new Intent(AboutActivity.this, InAppBillingActivity.class);
                        purchase.putExtra("Catalog", musicProduct);
                        purchase.putExtra("settingKey", "validMusicLicense");
                        purchase.putExtra("settingValue", true);
                        AboutActivity.this.startActivity(purchase);
                    }else if (billingClient!=null) {
						// On Play builds the music subscription SKU is bought even though
						// musicProduct holds the managed music SKU.
						billingClient.setPendingSetting(null,true);
                    	billingClient.makePurchaseBySku(PurchaseHelper.musicSubscriptionSku);
                    }
                    break;
                case R.id.txtPrivacyPol:
                case R.id.imgPrivacy:
                    AppUtils.openUrl(WpUtil.privacyUrl,activityContext);
                    break;
                default:
				    // Ids that no case handles are only logged.
				    Log.d("onClickImpl","view id: "+v.getId());
			}
		}
	};
}
