/*
 * Static helpers that configure the app at runtime, sell add-ons and fetch content. initResources,
 * which the constructor runs, copies string-resource switches into static fields. isAmazonApp then
 * picks the purchase path: Amazon PurchasingService, or the passed PurchaseHelper.
 * initFirebaseRemoteConfig sets defaults and seeds shared preferences, then fetchRemoteConfig
 * copies fetched values into preferences under fixed keys. The popup stores read cached prices and
 * ownership flags such as "islicensed" and "adsSubscription" from default preferences to label
 * their buttons. Only checkAndDownloadSheets uses instance state: it sizes storage, builds a URL
 * list and hands it to DownloadManager.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.allero.chantsdesperance.R;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.book.BookEntry;
import app.util.AppUtils;
import app.util.DownloadManager;
import app.util.StorageChecker;

/**
 * Apart from checkAndDownloadSheets, every method here is static and works only on its arguments
 * and the static fields below. Those fields are shared across all instances and threads without
 * synchronization.
 */
public class WpUtil {
	
	/**
	 * Gates the diagnostic toasts in fetchRemoteConfig and the download error toast. initResources
	 * resets it to false on every call.
	 */
	public static boolean showToasts;
	public static String privacyUrl = "https://appmaker.example/privacy";
	public static int adCounter = 0;
	public static boolean martyrFlag = false;
	public static boolean adsFlag = false;
	public static boolean hasAmazonAds = true;
	public static boolean themeEnabled = false;
	public static boolean isDarkTheme = false;
	public static boolean isPro = false;
	
   public static boolean musicFlag = false;
   public static boolean musicEnabled = false;
	
	/**
	 * Chooses the store for every initiate*Purchase method: true routes to PurchasingService,
	 * false to the PurchaseHelper argument. initResources sets it from the isAmazonApp string
	 * resource.
	 */
	public static boolean isAmazonApp;
	/**
	 * True only when the installer package reported by the package manager is the Play Store's.
	 */
	public static boolean isGooglePlayInstall = false;
	public static boolean skuDetailsLoaded = false;
	public static boolean adsConsentObtained = false;
	
	public static String amazonStoreUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.appmaker.hymnapps&showAll=1";
	public static String facebookPageUrl = "https://www.facebook.com/pages/hymnal-app/100000000000000";
	/**
	 * Null when the amazonAppKey resource reads "NONE" in any letter case; otherwise it holds the
	 * resource text.
	 */
	public static String amazonAppKey = null;
	
	/**
	 * Stays null until initFirebaseRemoteConfig runs. fetchRemoteConfig returns early while it is
	 * null, and getMxInviteCount falls back to the stored count.
	 */
	public static FirebaseRemoteConfig firebaseRemoteConfig = null;
	/**
	 * Context for checkAndDownloadSheets: its storage checks, folder lookups, preference writes
	 * and toasts.
	 */
	private Activity activity;
	
	/**
	 * Each new instance re-runs initResources, so the static flags are reloaded from resources
	 * every time.
	 */
	public WpUtil(Activity act){
		this.activity = act;
		initResources(activity);
	}
	
	/**
	 * handler is passed to the storage checker and the download manager in
	 * checkAndDownloadSheets. With the one-argument constructor it stays null.
	 */
	public WpUtil(Activity activity, Handler handler){
		this(activity);
		this.handler = handler;
	}
	
	public static boolean purchaseInProgress = false;
	
    private Handler handler = null;
    
    /**
     * Reads the same "MusicSubscription" preference that both music purchase methods check before
     * starting a purchase. Defaults to false when it was never saved.
     */
    public static boolean getMusicSubscriptionFlg(Activity activity){
    	return AppUtils.getBooleanPref(activity,  "MusicSubscription", false);
    }
    
    public static boolean getAdsSubscriptionFlg(Activity activity){
    	return AppUtils.getBooleanPref(activity,  "adsSubscription", false);
    }

    /**
     * Must run before fetchRemoteConfig or getMxInviteCount can read remote values. If getInstance
     * throws, the field stays as it was, and fetchRemoteConfig then gives up quietly when it is
     * still null.
     */
    public static void initFirebaseRemoteConfig(Activity activity){
    	try{
           WpUtil.firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        
          // An empty builder keeps the library's default settings, including its default minimum
          // fetch interval.
          FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
          WpUtil.firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
          // These defaults are handed to the remote config instance by setDefaultsAsync below. They are what the
          // config returns for a key until a fetch has been activated.
          HashMap<String, Object> keyValMap = new HashMap<String, Object>();
          keyValMap.put("PrimaryBaseUrl", "https://web.appmaker.example/appfiles");
	      keyValMap.put("SecondaryBaseUrl","https://apps.appmaker.example");
	      keyValMap.put("RemoteSiteUrl", activity.getString(R.string.remoteSiteUrl));
	      keyValMap.put("PDFBaseURL", "https://apps.appmaker.example");
	      keyValMap.put("MaxCountB4ShowAd", 8);
	      keyValMap.put("MaxCountB4ExitAds", 5);
	      keyValMap.put("MXInvite", 7);
	      keyValMap.put("ShowAmazonAds", false);
		  keyValMap.put("DisableAllAds", false);
		  keyValMap.put("ShowFacebookAds", true);
		  keyValMap.put("ShowBibleMenu", true);
		  keyValMap.put("UseLayout3", true);
		  keyValMap.put("UseAdColony", true);
		  keyValMap.put("FullScreenAdHomePage", true);
		  keyValMap.put("EnableAdsThread", false);
		  keyValMap.put("showIntertitialAd", true);
		  keyValMap.put("ShowIntertitialFacebookAds", false);
		  keyValMap.put("ShowOnAppClosedInterstitial", false);
          
          // These writes run on every call, before any fetch. Preference readers therefore see
          // usable values even when a fetch fails or never completes, but values saved by an
          // earlier fetch are overwritten until the next successful fetch.
          AppUtils.saveStringPref(activity, "PrimaryBaseUrl", "https://apps.appmaker.example");
          AppUtils.saveStringPref(activity, "SecondaryBaseUrl", "http://web.appmaker.example/appfiles");
          AppUtils.saveStringPref(activity, "RemoteSiteUrl", activity.getString(R.string.remoteSiteUrl));
          AppUtils.saveStringPref(activity, "PDFBaseURL", "http://apps.appmaker.example");
          AppUtils.saveIntPref(activity,  "MaxCountB4ExitAds", 5);
          AppUtils.saveBooleanPref(activity, "showIntertitialAd", true);
          AppUtils.saveBooleanPref(activity, "ShowAmazonAds", false);
          AppUtils.saveBooleanPref(activity, "DisableAllAds", false);
         
          // Registers the map as in-app defaults. No values are returned from it until they are
          // read through getString or getBoolean.
          WpUtil.firebaseRemoteConfig.setDefaultsAsync(keyValMap);
    	}catch(Exception ex){
    		Log.d("WpUtil", "initializaFirebaseRemoteConfig() error: " + ex.toString());
    	}
    	
		// Kept in its own try so a setup failure above is logged separately and a fetch is still
		// attempted.
		try{
		   fetchRemoteConfig(activity);
		}catch(Exception ex){
			Log.d("WpUtil", "Exception while fetching Firebase settings " + ex.toString());
		}
	}
   
    
    /**
     * Each getString throws if its resource is absent. The catch then skips every assignment after
     * the failing one, leaving those fields at their earlier values.
     */
    public static void initResources(Activity activity) {
  		try{
  			showToasts = false;
  			String amazonAppKeyStr = activity.getString(R.string.amazonAppKey);
  			// "NONE" in any letter case means no key: for example, "none" leaves amazonAppKey
  			// null, and the log line below fires.
  			if(amazonAppKeyStr.equalsIgnoreCase("NONE"))
  				amazonAppKey = null;
  			else
  				amazonAppKey = amazonAppKeyStr;
  			
  			if(amazonAppKey == null){
  				Log.d("WpUtil", "amazonKey string resource not found, did you foget it?");
  			}
  			
  			String sisAmazonApp = activity.getString(R.string.isAmazonApp);
  			if(sisAmazonApp.equalsIgnoreCase("true"))
  				isAmazonApp = true;
  			else
  				isAmazonApp = false;
  			
  			Log.d("WpUtil", "isAmazonApp: " +  isAmazonApp);
  			// getInstallerPackageName may return null for sideloaded installs. Calling equals on
  			// the literal keeps that case false instead of throwing.
  			isGooglePlayInstall = "com.android.vending".equals(activity.getPackageManager().getInstallerPackageName(activity.getPackageName()));
  			
  			String sisPro = activity.getString(R.string.isPro);
  			// Only ever set to true here. A resource reading "false" leaves whatever value the
  			// field already had.
  			if(sisPro.equalsIgnoreCase("true"))
  				isPro = true;
  			
  			String samazonStoreUrl = activity.getString(R.string.amazonStore);
  			if(samazonStoreUrl.equalsIgnoreCase("NONE"))
  				amazonStoreUrl = null;
  			else
  				amazonStoreUrl = samazonStoreUrl;
  			
  			if(amazonStoreUrl == null){
  				Log.d("WpUtil", "amazonStore string resource not found, did you foget it?");
  			}
  			
  			String sisAmazonAds = activity.getString(R.string.hasAmazonAds);
  			// Only ever set to true, and the field already starts true, so this resource cannot
  			// turn it off.
  			if(sisAmazonAds.equalsIgnoreCase("true"))
  				hasAmazonAds = true;
  			
  			String sfacebookPageUrl = activity.getString(R.string.facebookPage);
  			// With "NONE" the built-in page URL above is kept, rather than being cleared as
  			// amazonStoreUrl is.
  			if(!sfacebookPageUrl.equalsIgnoreCase("NONE"))
  				facebookPageUrl = sfacebookPageUrl;
  			
  		    String sthemeEnabled = activity.getString(R.string.EnableDarkLightTheme);
  		    // The saved "IsDarkTheme" choice counts only when theming is enabled; otherwise both
  		    // flags are forced false.
  		    if(sthemeEnabled.equalsIgnoreCase("true")){
  		    	 Log.d("WpUtil", "Enable Theme is true");
  		    	themeEnabled = true;
  		        isDarkTheme = AppUtils.getBooleanPref(activity, "IsDarkTheme", false);
  		    }else{
  		    	themeEnabled = false;
  		        isDarkTheme = false;	  
  		    }
  		    
  		}catch(Exception ex){
  			Log.d("WpUtil", "initializeResource() failed " + ex.toString());
  		}
      }
    
   /**
    * Asynchronous. It returns right after starting the fetch, and preferences change later on the
    * main thread when the task completes. Callers that read these preferences right away still see
    * the previous values.
    */
   public static void  fetchRemoteConfig(final Activity activity){
   	if(firebaseRemoteConfig == null){
   		Log.d("WpUtil", "WpUtil.mFirebaseRemoteConfig is Null, must be initialized first");
   		return;
   	}
   	
	// Remote Config's fetch takes seconds: 3600 * 12 = 43200 seconds. Within that window a fetch
	// is served from the cached result instead of the server.
	long cacheExpiration = 3600*12; // 12 hours
	Log.d("WpUtil", "cacheExpiration " + cacheExpiration);
	
	// Registering with the activity ties the listener to its lifecycle, so the callback is dropped
	// once the activity stops.
	firebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
              @Override
              public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                  if(showToasts)
                     Toast.makeText(activity, "Fetch Succeeded",
                          Toast.LENGTH_SHORT).show();
                  Log.d("WpUtil", "Fetch succeeded");
                  
                  // Once the config is successfully fetched it must be activated before newly fetched
                  // values are returned.
                  firebaseRemoteConfig.activate();
                 
                  // The URLs are stored only when longer than one character. A null or
                  // one-character remote value leaves the stored URL as it was (from initFirebaseRemoteConfig, or
                  // an earlier fetch).
                  String primaryBaseUrl = firebaseRemoteConfig.getString("PrimaryBaseUrl");
            	  if(primaryBaseUrl != null && primaryBaseUrl.length()>1){
            		  AppUtils.saveStringPref(activity, "PrimaryBaseUrl", primaryBaseUrl);
            		  Log.d("WpUtil", "PrimaryBaseUrl: " +primaryBaseUrl);
            	  }
                   
                  String secondaryBaseUrl = firebaseRemoteConfig.getString("SecondaryBaseUrl");
            	  if(secondaryBaseUrl != null && secondaryBaseUrl.length()>1)
                   AppUtils.saveStringPref(activity, "SecondaryBaseUrl", secondaryBaseUrl);
            	  
            	  Log.d("WpUtil", "SecondaryBaseUrl = " + secondaryBaseUrl);
                  
            	  // Unlike the two base URLs, this one and RemoteSiteUrl are saved without a
            	  // length check, so any activated value replaces the stored one.
            	  String pdfBaseUrl = firebaseRemoteConfig.getString("PDFBaseURL");
            	  AppUtils.saveStringPref(activity, "PDFBaseURL", pdfBaseUrl); 
            	  
                  String remoteSiteUrl = firebaseRemoteConfig.getString("RemoteSiteUrl");
                  AppUtils.saveStringPref(activity, "RemoteSiteUrl", remoteSiteUrl);
                  Log.d("WpUtil", "RemoteSiteUrl: " + remoteSiteUrl);
                  
                  // Both ad counters are saved here as strings, while initFirebaseRemoteConfig saves
                  // MaxCountB4ExitAds as an int under the same key. Readers of this key meet
                  // either type depending on whether a fetch has succeeded.
                  String maxCountB4ShowAd = firebaseRemoteConfig.getString("MaxCountB4ShowAd");
                  AppUtils.saveStringPref(activity, "MaxCountB4ShowAd", maxCountB4ShowAd);
                 
                  String maxCountB4ExitAds = firebaseRemoteConfig.getString("MaxCountB4ExitAds");
                  AppUtils.saveStringPref(activity, "MaxCountB4ExitAds", maxCountB4ExitAds);
                  Log.d("WpUtil", "MaxCountB4ExitAds " +maxCountB4ExitAds);
                  
                  // getBoolean converts the activated string value. When no remote value is set,
                  // the default from initFirebaseRemoteConfig (true) applies.
                  boolean showIntertitialAd = firebaseRemoteConfig.getBoolean("showIntertitialAd");
                  AppUtils.saveBooleanPref(activity, "showIntertitialAd", showIntertitialAd);
                  Log.d("WpUtil", "showIntertitialAd " +showIntertitialAd);
                  
                  // Stores the computed count so that later getMxInviteCount calls have it as a
                  // fallback when the remote value cannot be read.
                  int mxCountB4Invite =  WpUtil.getMxInviteCount(activity);
                  AppUtils.saveIntPref(activity,  "mxCountB4Invite", mxCountB4Invite);
                  
                  // All three ad switches are overwritten on every successful fetch, with values
                  // taken from remote config or from its defaults.
                  boolean showAmazonAds = firebaseRemoteConfig.getBoolean("ShowAmazonAds");
                  AppUtils.saveBooleanPref(activity, "ShowAmazonAds", showAmazonAds);
                  
                  boolean disableAllAds = firebaseRemoteConfig.getBoolean("DisableAllAds");
                  AppUtils.saveBooleanPref(activity, "DisableAllAds", disableAllAds);
                  
                  boolean showFacebookAds = firebaseRemoteConfig.getBoolean("ShowFacebookAds");
                  AppUtils.saveBooleanPref(activity, "ShowFacebookAds", showFacebookAds);
        		  
                } else {
                  if(showToasts)
                    Toast.makeText(activity, "Fetch Failed",
                       Toast.LENGTH_SHORT).show();
                }
                
                
              }
            });
   }
    
   /********** In App Purchase **************/
   public static void initiateGenericFeaturePurchase(Activity activity, String sku, com.allero.billing.Utils.PurchaseHelper purchaseHelper){
		// isAmazonApp must already be set by initResources, because it alone picks the store.
		// Failures in either path are caught and shown as the purchase-failed message, not
		// rethrown.
		Log.d("WpUtil", "initiateGenericFeaturePurchase(...) sku: " + sku);
    	if(isAmazonApp){
			try{
    			String requestId = null;
				// purchase returns a request id at once. The outcome arrives later through the
				// Amazon purchasing listener, so no preference is written here.
				requestId = PurchasingService.purchase(sku).toString();
				Log.d("WpUtil", "Purchase initiated with sku: " + sku + " requestId: " + requestId);
        	}catch(Exception ex){
			  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
			  
			}
    	}else{
        	// With no helper, a Play purchase ends silently, with no message to the user.
        	if(purchaseHelper == null){
        		return;
        	}
        	   
        	try{
        		// The pending key is the SKU plus "-license", for example "hymnbook" becomes
        		// "hymnbook-license". That is the same key showAllFeaturePurchase checks to label
        		// the sheet button as owned.
        		String pendingSetting = sku + "-" +"license";
        		Log.d("WpUtil", "initiateGenericFeaturePurchase() Google sku: " + sku);
        		purchaseHelper.setPendingSetting(pendingSetting, true);
        		purchaseHelper.makePurchaseBySku(sku);
        	}catch(Exception ex){
        		  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
        	}
    	}
    }
   
    /**
     * Either a saved music license or an active music subscription blocks a new purchase and shows
     * the already-licensed message instead.
     */
    public static void initiateMusicPurchase(Activity activity, String sku, com.allero.billing.Utils.PurchaseHelper purchaseHelper){
    	
    	boolean validMusicLicense = AppUtils.getBooleanPref(activity, "validMusicLicense", false);
    	boolean validSubscription = AppUtils.getBooleanPref(activity, "MusicSubscription", false);
    	
    	if(validMusicLicense || validSubscription){
    		AppUtils.showMessage(activity.getString(R.string.validLicenseMsg),  activity);
    			    	
    	}else{
        	if(isAmazonApp){
    			try{
        			String requestId = null;
					requestId = PurchasingService.purchase(sku).toString();
					Log.d("WpUtil", "Purchase initiated with sku: " + sku + " requestId: " + requestId);
            	}catch(Exception ex){
            		  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
            	}
        	}else{
            	
            	if(purchaseHelper == null){
            		return;
            	}
            	
            	try{
            		// The helper receives "validMusicLicense" as its pending key, the flag that
            		// the guard above and the store popup both read.
            		purchaseHelper.setPendingSetting("validMusicLicense", true);
            		purchaseHelper.makePurchaseBySku(sku);
            	}catch(Exception ex){
            		  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
            	}
        	}
    	}
    }
    
    /**
     * Buys the music subscription SKU named in resources. It returns early, with a message, when a
     * license or subscription is already recorded.
     */
    public static void initiateMusicSubscriptionPurchase(Activity activity, com.allero.billing.Utils.PurchaseHelper purchaseHelper){
    	boolean validMusicLicense = AppUtils.getBooleanPref(activity, "validMusicLicense", false);
    	boolean validSubscription = AppUtils.getBooleanPref(activity, "MusicSubscription", false);
    	
    	if(validMusicLicense || validSubscription){
    		AppUtils.showMessage(activity.getString(R.string.validLicenseMsg),  activity);
    		return;
    	}
    	
    	if(isAmazonApp){
    		try{
    			String requestId = null;
				requestId = PurchasingService.purchase(activity.getString(R.string.skuMusicSubcription)).toString();
				Log.d("WpUtil", "initiateMusicSubcriptionPurchase() RequestId: " + requestId);
        	}catch(Exception ex){
        		  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
        	}
    	}else{
        	if(purchaseHelper == null){
        		return;
        	}
        	
        	try{
        		// No pending setting is registered on this path, unlike the other Play purchases
        		// here.
        		purchaseHelper.makePurchaseBySku(activity.getString(R.string.skuMusicSubcription));
        	}catch(Exception ex){
        		  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
        	}
    	}
    	
    }
    
    /**
     * Amazon uses the subscription SKU from resources, while Play uses
     * PurchaseHelper.adsSubscriptionSku. Nothing checks for an existing subscription first; the
     * popups instead disable the button when "adsSubscription" is set.
     */
    public static void initiateRemAdsYearlyPurchase(Activity activity, com.allero.billing.Utils.PurchaseHelper purchaseHelper){
    	if(isAmazonApp){
    		try{
    			String requestId = PurchasingService.purchase(activity.getString(R.string.skuAdsSubscription)).toString();
    			Log.d("WpUtil", "initiateRemAdsYearlyPurchase() puchase initiated requestid: " + requestId);
        	}catch(Exception ex){
        		  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
        	}
    	}else{
    		if(purchaseHelper == null){
        		return;
        	}
        	
        	try{
        		// The pending setting here is null.
        		purchaseHelper.setPendingSetting(null, true);
        		purchaseHelper.makePurchaseBySku(com.allero.billing.Utils.PurchaseHelper.adsSubscriptionSku);
        	}catch(Exception ex){
        		  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
        	}
    	}
    }
    
   /**
    * The isPro build flag counts as already owning ad removal, so no purchase starts on either
    * store.
    */
   public static void initiateRemoveAdsForEverPurchase(Activity activity, com.allero.billing.Utils.PurchaseHelper purchaseHelper){
	   	if(isPro){
	        AppUtils.showMessage(activity.getString(R.string.AdsAlreadyPurchaseMsg), activity);
	    	return;
	   	}
    	 
    	if(isAmazonApp){
    		try{
    			String requestId = null;
				requestId = PurchasingService.purchase(activity.getString(R.string.skuAdsId)).toString();
				Log.d("WpUtil", "initiateRemoveAdsForEverPurchase() puchase initiated requestid: " + requestId);
        	}catch(Exception ex){
        		Log.d("WpUtil", "PurchasingService.purchase() failed: " + ex.toString());
                AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg), activity);
        	}
    	}else{
        	if(purchaseHelper == null){
        		return;
        	}
        	
        	try{
        		// The pending key "islicensed" is the flag both popups read to mark ad removal as
        		// owned and to disable its button.
        		purchaseHelper.setPendingSetting("islicensed", true);
        		purchaseHelper.makePurchaseBySku(com.allero.billing.Utils.PurchaseHelper.adsSku);
        	}catch(Exception ex){
				Log.d("WpUtil", "purchaseHelper.makePurchaseBySku " + ex.toString());
				  AppUtils.showMessage(activity.getString(R.string.purchaseHasFailedMsg),  activity);
        	}
    	}
    }
    		
    /**
     * Builds and shows the combined store popup. Labels come from cached prices and ownership
     * flags in default preferences, and each button starts the matching initiate*Purchase call.
     */
    public static void showAllFeaturePurchase(final Activity activity,
    		                                  View view,
    		                                  Point relpoint,
    		                                  Point sizeDpUnit, 
    		                                  final com.allero.billing.Utils.PurchaseHelper purchaseHelper){
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		final PopupWindow popupWindow;
		View layout = layoutInflater.inflate(R.layout.layout_addons_store_purchase, null, false);
		LinearLayout ralayout = (LinearLayout)layout.findViewById(R.id.layoutAdsSubcr);
		
		// Both ad-removal rows are hidden in this popup, yet their buttons below still get text
		// and listeners.
		if(ralayout != null)
			ralayout.setVisibility(View.GONE);
		
		LinearLayout adsforEverLayout = (LinearLayout)layout.findViewById(R.id.AdForEverLayout);
		
		if(adsforEverLayout != null)
			adsforEverLayout.setVisibility(View.GONE);
		
		final Button butBuyRmAdsForEever = (Button)layout.findViewById(R.id.butBuyRmAdsForEver);
		final Button butRemAdsSubcription = (Button)layout.findViewById(R.id.butRmAdsSubsc);
		Button popupDismiss = (Button)layout.findViewById(R.id.butPopupDismiss);
		Button butMusicAddon = (Button)layout.findViewById(R.id.butMusicAddon);
		Button butMusicSubsc = (Button)layout.findViewById(R.id.butMusicSubsc);
		LinearLayout layoutMusicSheet = (LinearLayout)layout.findViewById(R.id.layoutMusicSheetFeature);

		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		
		// Prices are cached in preferences under their SKU strings. A missing price leaves just
		// the Buy label, for example "€1.99 Buy" versus "Buy".
		final String skuRemoveAds = activity.getString(R.string.skuAdsId); //idRemoveAds
		String productPriceRemoveAds = prefs.getString(skuRemoveAds, null);
		
		final String skuRemAdsSubcription = activity.getString(R.string.skuAdsSubscription); //idRemAdsSubcription
		String productPriceRemAdsSubscription = prefs.getString(skuRemAdsSubcription, null);
		
		final String skuMusicAddon = activity.getString(R.string.skuMusicId); //idMusicAddOn
		String productPriceMusicAddon = prefs.getString(skuMusicAddon, null);
		
		final String skuMusicSubscription = activity.getString(R.string.skuMusicSubcription); //idMusicSubscription
		String productPriceMusicSubscription = prefs.getString(skuMusicSubscription, null);
		
		
		final String skuButruSheet = activity.getString(R.string.skuHymnBook);
		String productPriceBuruSheet = prefs.getString(skuButruSheet, null);
		// The sheet button is looked up and wired only when a price is cached for the hymn-book
		// SKU. Without one, the whole sheet row is hidden.
		if(productPriceBuruSheet != null){
			Button butSheetsBuy = (Button)layout.findViewById(R.id.butSheetsBuy);
			butSheetsBuy.setText(productPriceBuruSheet + " " + activity.getString(R.string.Buy)); 
			// Reads the same sku + "-license" key that initiateGenericFeaturePurchase hands to the
			// helper. An owned sheet gets no click listener.
			if(prefs.getBoolean(skuButruSheet + "-" + "license", false)){
				butSheetsBuy.setText(activity.getString(R.string.owned));
			}else{
				butSheetsBuy.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						initiateGenericFeaturePurchase(activity, skuButruSheet, purchaseHelper);
						}
				});
			}
		}else{
			layoutMusicSheet.setVisibility(View.GONE);
		}
		
		Log.d("WpUtil", "showAllFeaturePurchase() for now Turn OFF MusicSheet purchases");
		// Runs on every path, so the sheet row is hidden whatever the price and ownership checks
		// above decided.
		layoutMusicSheet.setVisibility(View.GONE);
		
		if(productPriceRemoveAds != null)
			butBuyRmAdsForEever.setText(productPriceRemoveAds + " " + activity.getString(R.string.Buy));
		else
			butBuyRmAdsForEever.setText(activity.getString(R.string.Buy));
		
		if(productPriceRemAdsSubscription != null)
			butRemAdsSubcription.setText(productPriceRemAdsSubscription+" " + activity.getString(R.string.Buy));
		else
			butRemAdsSubcription.setText(activity.getString(R.string.Buy));
		
		if(productPriceMusicAddon != null)
			butMusicAddon.setText(productPriceMusicAddon + " " + activity.getString(R.string.Buy));
		else
			butMusicAddon.setText(activity.getString(R.string.Buy));
		
		if(productPriceMusicSubscription != null)
			butMusicSubsc.setText(productPriceMusicSubscription + " " + activity.getString(R.string.Buy));
		else
			butMusicSubsc.setText(activity.getString(R.string.Buy));
		
	    //Update UI if product was already purchased by customer
		//removeads SKU
		if(prefs.contains("islicensed")){
			// A lifetime license also disables the subscription button, so a user who owns ad
			// removal cannot start the subscription from here.
			if(prefs.getBoolean("islicensed", false)){
				       butBuyRmAdsForEever.setText(activity.getString(R.string.owned));
		                butBuyRmAdsForEever.setEnabled(false);
		                butRemAdsSubcription.setEnabled(false);
		        }
		 }
			
		// These ownership checks run after the price labels, so "owned" replaces any price text
		// set above.
		if(prefs.contains("adsSubscription")){
			if(prefs.getBoolean("adsSubscription", false)){
				butRemAdsSubcription.setText(activity.getString(R.string.owned));
				butRemAdsSubcription.setEnabled(false);
			}
		}
		
		
		if(prefs.contains("MusicSubscription")){
			if(prefs.getBoolean("MusicSubscription", false)){
				butMusicSubsc.setText(activity.getString(R.string.owned));
				butMusicSubsc.setEnabled(false);
			}
		}
		
		if(prefs.contains("validMusicLicense")){
			if(prefs.getBoolean("validMusicLicense", false)){
				butMusicAddon.setText(activity.getString(R.string.owned));
				butMusicAddon.setEnabled(false);
			}
		}
			
		// With a view, its on-screen position in pixels is used. Otherwise relpoint in dp is
		// converted, defaulting to (20, 75) dp.
		int [] location = new int[2];
					
		if(view != null){
		   view.getLocationOnScreen(location);
			Log.d("WpUtil", "Got from view X: " + location[0]);
			Log.d("WpUtil", "Got from view Y: " + location[1]);
			
		}else{
			location[0] = AppUtils.dpToPx(activity, relpoint == null ? 20 : relpoint.x);
			location[1] = AppUtils.dpToPx(activity, relpoint == null ? 75 : relpoint.y);
			Log.d("WpUtil", "X: " + location[0]);
			Log.d("WpUtil", "Y: " + location[1]);
		}
		
		// Extra border in dp, larger on tablets
		int border = AppUtils.isTablet(activity) ? 90 : 10;
		
		// Without sizeDpUnit on a phone, the size is (295 + 10) × (365 + 10) = 305 × 375 dp; on a
		// tablet it is 385 × 455 dp, before conversion to pixels.
		int popw = AppUtils.dpToPx(activity, sizeDpUnit == null ? 295+border : sizeDpUnit.x+border);
		int poph = AppUtils.dpToPx(activity, sizeDpUnit == null ? 365+border : sizeDpUnit.y+border);
		Log.d("WpUtil", "w: " + popw + "  h:"+poph);
		popupWindow = new PopupWindow(layout, popw, poph, true);
		popupWindow.setFocusable(true);
		// Outside-touchable, together with the background drawable below, lets a tap outside the
		// popup close it.
		popupWindow.setOutsideTouchable(true);
		Drawable background = activity.getResources().getDrawable(R.drawable.dialog_background1);         
		popupWindow.setBackgroundDrawable(background);
		popupWindow.setAnimationStyle(R.style.ZoomPopupAnimation);
	    if(view!= null){			
			// With Gravity.TOP, location[0] and location[1] are offsets from the top of the
			// window. The parent view given here supplies the window to attach to.
			popupWindow.showAtLocation(view, Gravity.TOP, location[0], location[1]);
		}else{
			
			popupWindow.showAtLocation(layout,Gravity.TOP, location[0], location[1]);
		}
				
				
		popupDismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();  
				}
		 });
		 
		 // Listeners are attached to every button, but a button disabled above as owned never
		 // delivers the click.
		 butBuyRmAdsForEever.setOnClickListener(new OnClickListener(){
			 @Override
			 public void onClick(View v) {           
                     initiateRemoveAdsForEverPurchase(activity, purchaseHelper);
              }
          });
		 
		 butRemAdsSubcription.setOnClickListener(new OnClickListener(){
			 @Override
			 public void onClick(View v) {           
                    initiateRemAdsYearlyPurchase(activity, purchaseHelper);
              }
          });
		 
		 
	   butMusicAddon.setOnClickListener(new OnClickListener(){
			 @Override
			 public void onClick(View v) {           
               initiateMusicPurchase(activity,  activity.getString(R.string.skuMusicId), purchaseHelper);
            }
         });
	   
	
		
		butMusicSubsc.setOnClickListener(new OnClickListener(){
			 @Override
			 public void onClick(View v) {           
                 initiateMusicSubscriptionPurchase(activity, purchaseHelper);
            }
        });
		
		
	}
    
    /**
     * A smaller store with only the two ad-removal options. Prices come through
     * AppUtils.getStringPref, and ownership comes from default preferences.
     */
    public static void showRemoveAdsPurchase(final Activity activity,
			                                  View view,
			                                  Point relpoint,
			                                  Point sizeDpUnit,
			                                  final com.allero.billing.Utils.PurchaseHelper purchaseHelper){
		
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		final PopupWindow popupWindow;
		View layout = layoutInflater.inflate(R.layout.layout_remove_ads_purchase, null, false);
		LinearLayout ralayout = (LinearLayout)layout.findViewById(R.id.layoutAdsSubcr);
		
		// The subscription row is hidden only for Amazon builds. Play builds show both options.
		if(ralayout != null && isAmazonApp)
			ralayout.setVisibility(View.GONE);
		
		final Button butBuyRmAdsForEever = (Button)layout.findViewById(R.id.butBuyRmAdsForEver);
		final Button butRemAdsSubcription = (Button)layout.findViewById(R.id.butRmAdsSubsc);
		Button popupDismiss = (Button)layout.findViewById(R.id.butPopupDismiss);
		
		final String skuRemoveAds = activity.getString(R.string.skuAdsId); //idRemoveAds
		String productPriceRemoveAds = AppUtils.getStringPref(activity, skuRemoveAds, null);
		
		final String skuRemAdsSubcription = activity.getString(R.string.skuAdsSubscription); //idRemAdsSubcription
		String productPriceRemAdsSubscription = AppUtils.getStringPref(activity, skuRemAdsSubcription, null);
		
		if(productPriceRemoveAds != null)
			butBuyRmAdsForEever.setText(productPriceRemoveAds + " " + activity.getString(R.string.Buy));
		else
			butBuyRmAdsForEever.setText(activity.getString(R.string.Buy));
		if(productPriceRemAdsSubscription != null)
			butRemAdsSubcription.setText(productPriceRemAdsSubscription + " " + activity.getString(R.string.Buy));
		else
			butRemAdsSubcription.setText(activity.getString(R.string.Buy));
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if(prefs.contains("adsSubscription")){
			if(prefs.getBoolean("adsSubscription", false)){
				butRemAdsSubcription.setText(activity.getString(R.string.owned));
				butRemAdsSubcription.setEnabled(false);
			}
		}
		
		// Unlike showAllFeaturePurchase, a lifetime license here disables only its own button. The
		// subscription button stays active.
		if(prefs.contains("islicensed")){
			if(prefs.getBoolean("islicensed", false)){
				butBuyRmAdsForEever.setText(activity.getString(R.string.owned));
				butBuyRmAdsForEever.setEnabled(false);
			}
		}
		
		int [] location = new int[2];
		
		if(view != null){
		   view.getLocationOnScreen(location);
			Log.d("WpUtil", "Got from view X: " + location[0]);
			Log.d("WpUtil", "Got from view Y: " + location[1]);
			
		}else{
			location[0] = AppUtils.dpToPx(activity, relpoint == null ? 20 : relpoint.x);
			location[1] = AppUtils.dpToPx(activity, relpoint == null ? 75 : relpoint.y);
			Log.d("WpUtil", "X: " + location[0]);
			Log.d("WpUtil", "Y: " + location[1]);
		}
		
		// Extra border in dp, larger on tablets
		int border = AppUtils.isTablet(activity) ? 90 : 10;
		
		// With no sizeDpUnit, phones get (294 + 10) × (366 + 10) = 304 × 376 dp, and tablets get
		// 384 × 456 dp.
		int popw = AppUtils.dpToPx(activity, sizeDpUnit == null ? 294+border : sizeDpUnit.x+border);
		int poph = AppUtils.dpToPx(activity, sizeDpUnit == null ? 366+border : sizeDpUnit.y+border);

		popupWindow = new PopupWindow(layout, popw, poph, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		Drawable background = activity.getResources().getDrawable(R.drawable.dialog_background1);         
		popupWindow.setBackgroundDrawable(background);
		popupWindow.setAnimationStyle(R.style.ZoomPopupAnimation);
	    if(view!= null){			
			popupWindow.showAtLocation(view, Gravity.TOP, location[0], location[1]);
		}else{
			
			popupWindow.showAtLocation(layout,Gravity.TOP, location[0], location[1]);
		}
				
				
		popupDismiss.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					  popupWindow.dismiss();  
					}
		
			 });
			 
			 butBuyRmAdsForEever.setOnClickListener(new OnClickListener(){
				 @Override
				 public void onClick(View v) {           
                     initiateRemoveAdsForEverPurchase(activity, purchaseHelper);
				 }
			 });
			 
			 butRemAdsSubcription.setOnClickListener(new OnClickListener(){
				 @Override
				 public void onClick(View v) {           
                     initiateRemAdsYearlyPurchase(activity, purchaseHelper);
                 }
             });
		
	}
    
    
    /**
     * Picks the count in three steps: the built-in 5, then any stored "mxCountB4Invite", then the
     * remote "MXInvite" if it parses as an integer. For example, stored 7 with remote " 9 " gives
     * 9, while an unparsable remote value keeps 7.
     */
    public static int getMxInviteCount(Activity activity){
    	int myMxCountB4Invite = 5;
    	myMxCountB4Invite = AppUtils.getIntPref(activity, "mxCountB4Invite", myMxCountB4Invite);
    	
    	try{
    		// When firebaseRemoteConfig is still null, this call throws. The outer catch logs it
    		// and the stored or default count is returned.
    		String mxCountStr = firebaseRemoteConfig.getString("MXInvite");
    		if(mxCountStr != null){
    			try{
    	          myMxCountB4Invite = Integer.parseInt(mxCountStr.trim());
    	          Log.d("WpUtil", "getMxInviteRemote got : " + myMxCountB4Invite);
    	    	}catch(Exception ex){
    	    		Log.d("WpUtil", "getMxInviteRemote() error " + ex.toString());
    	    	}
    		}
    	}catch(Exception ex){
    		Log.d("WpUtil", "getMxInviteRemote calling RemoteConfig failed " + ex.toString());
    	}
    	
    	return myMxCountB4Invite;
    }
    
    
   /**
    * Saves each entry's archive file name and queues archives, or else jpg/png sheet images, for
    * DownloadManager. deleteIfDownloaded true forces a fresh download of every archive; false
    * skips files already present.
    */
   public   void checkAndDownloadSheets(File rootDir, ArrayList<BookEntry> reqResources, boolean deleteIfDownloaded){
    	 boolean foundZip = false;
    	 BookEntry singleZip = null;
    	 File sheetFolder =  rootDir;
    	 boolean good2Go = false;
    	 // The space check and folder creation happen only when no rootDir is given. A
    	 // caller-supplied rootDir is used as is.
    	 if(rootDir == null){
    		 StorageChecker stgchker = new StorageChecker(activity, handler);
    		 // 400 * 1024 * 1024 = 419,430,400 bytes, which still fits in an int before widening
    		 // to long.
    		 long requiredspace = 400*1024*1024;
    		if(AppUtils.isExternalStorageAvailable(activity)){
    			sheetFolder = AppUtils.getExternalFolder(activity, "sheetFld");
    			good2Go = stgchker.hasExternalSpace(requiredspace);
    		}else{
    			sheetFolder = activity.getDir("sheetFld", Context.MODE_PRIVATE);
    			good2Go = stgchker.hasInternalSpace(requiredspace);
    		}
    		
    		// Only the last path segment is created, so this relies on the parent folder already
    		// existing.
    		if(!sheetFolder.exists()){
				sheetFolder.mkdir();   
			}
    		 
			 // Returns before any preference is written or download queued, so nothing changes
			 // when space is short.
			 if(!good2Go){
				 Log.d("WpUtil", "checkAndDownloadSheets() Not enough space for download existing");
				 if(showToasts)
				 Toast.makeText(activity, "Not enough space to download resources", Toast.LENGTH_LONG).show();
				 return;
			 }
    		 
    		 
    	 }
    	 
		 Log.d("WpUtil", "checkAndDownloadSheets() Folder found in: " + sheetFolder.getAbsolutePath());	
    	
    	ArrayList<String> myzipUrlList = new ArrayList<String>();
    	// Each BookEntry with a zipUrl may be modified in place, because a relative URL is
    	// rewritten on the object itself.
    	for(BookEntry rcBook : reqResources){
    	if(rcBook.zipUrl != null){
    		// Any URL not starting with "http" is treated as a file name and prefixed with the
    		// archive base URL.
    		if(!rcBook.zipUrl.startsWith("http")){
    			rcBook.zipUrl = "http://apps.appmaker.example/jpgzip/"+rcBook.zipUrl;
    		    Log.d("WpUtil", "zipUrl rebuilt: " + rcBook.zipUrl);
    		}
    		String zipfileName = AppUtils.getLastSegment(rcBook.zipUrl, "/");
    		// Spaces in the title become underscores to form the preference key, for example "Hymn
    		// Book" becomes "Hymn_Book". Duplicate titles overwrite each other's saved file name.
    		String settingKey = rcBook.title.replaceAll(" ", "_");
			Log.d("WpUtil", "checkAndDownloadSheets()Saving zip setting key: " + settingKey +  " value: "  + zipfileName);
			AppUtils.saveStringPref(activity, settingKey, zipfileName);
			String filePath = sheetFolder.getAbsolutePath() + System.getProperty("file.separator") +  zipfileName;
			Log.d("WpUtil", filePath);
            File file2chk = new File(filePath);		
            boolean fileExist = file2chk.exists();

		        // With deleteIfDownloaded the URL is queued even if the delete fails. Without it,
		        // only missing files are queued.
		        if(deleteIfDownloaded){
			      if(fileExist){
				      try {
					      file2chk.delete();
				       }catch(Exception ex){}
			      }
			      myzipUrlList.add(rcBook.zipUrl);
		        }else{
			      if(!fileExist){
				    myzipUrlList.add(rcBook.zipUrl);  
			      }
		        }
				// Set for any entry that has a zipUrl, even when nothing was queued. That skips
				// the image fallback and can leave the list empty.
				foundZip = true;
		  }else{
    		Log.d("WpUtil", "zpUrl cannot be null");
    	}
    
 	}

    ///No encrypted zipfile is found so Lets go for jpg, or png
    if(!foundZip){
    	// Only sheet URLs ending in ".jpg" or ".png" are queued, and entries without one are
    	// passed over.
    	Log.d("WpUtil", "No encrypted zipfile is found so Let's go for jpg, or png " + reqResources.size());
    	for(BookEntry rcBook : reqResources){
    		if(rcBook.sheetUrl != null && (rcBook.sheetUrl.endsWith(".jpg") || rcBook.sheetUrl.endsWith(".png"))){
    			Log.d("WpUtil", "sheetUrl: " + rcBook.sheetUrl);
    			// A slash after the first character keeps the URL as given: "img/a.jpg" stays,
    			// while "a.jpg" and "/a.jpg" get the image base prefix.
    			String url2Add = rcBook.sheetUrl.indexOf("/")>0?rcBook.sheetUrl:"http://apps.appmaker.example/pdf_images/"+rcBook.sheetUrl;
		  		myzipUrlList.add(url2Add);
     		}
		  	
    	}
    }
    
    DownloadManager dlmgr =null;
    // Several URLs go to the folder-based constructor. Exactly one uses the URL-plus-destination
    // constructor, with the file placed in sheetFolder.
    if(myzipUrlList.size()>1){
    	Log.d("WpUtil", "Found "+ myzipUrlList.size() + " to download, initializing EzDownloadManager");
    	dlmgr = new DownloadManager(activity, "sheetFld", myzipUrlList);
    }else if(myzipUrlList.size() == 1){
    	// singleZip is always the first requested entry and is used here only for the log line.
    	singleZip = reqResources.get(0);
    	Log.d("WpUtil", "Preparing EzDownloadManager for " + singleZip.name + " download....");
    	String destPath = sheetFolder.getAbsolutePath() + System.getProperty("file.separator") +  AppUtils.getLastSegment(myzipUrlList.get(0), "/");
    	dlmgr = new DownloadManager(activity, myzipUrlList.get(0), destPath);	
    }
    // An empty list ends the call here, so no progress dialog or listener is created.
    if(dlmgr == null){
    	Log.d("WpUtil", "d object EzDownloadManager cannot be null : ");
    	return;
    	
    }
    dlmgr.setShowProgress(true, activity.getString(R.string.waitForDownload));
    // The handler given to the two-argument constructor, or null with the one-argument one.
    dlmgr.setHandler(handler);
    // The completion toast always shows. The error toast shows only when showToasts is set, so
    // errors are otherwise only logged.
    dlmgr.setDownloadListener(new DownloadManager.DownloadListener2(){
		  @Override
		  public void onDownloadComplete(String url) {			 
			  Toast.makeText(activity, activity.getString(R.string.downloadCompleted),
					   Toast.LENGTH_SHORT).show();    
		  }

		@Override
		public void onDownloadError(String url, String errorString) {
			Log.d("WpUtil", "DownloadError() url: " + url);
			if(showToasts == true){
				Toast.makeText(activity, "Download Error : " + url + " error msg: " + errorString ,
						   Toast.LENGTH_LONG).show();
			}
		}
    	  });
  	 dlmgr.start();
   }
    
    /**
     * Shows one tip per map entry: the key is a view id in the activity and the value is its text.
     * seqSettingKey is saved as true only when the whole sequence finishes.
     */
    public static void showTipSequence(Activity activity, HashMap<Integer, String> items, String seqSettingKey){
    	TapTargetSequence sequence = new TapTargetSequence(activity);
    	ArrayList<TapTarget> tapTargets = new ArrayList<TapTarget>();
    	String TapIconToContinue = activity.getString(R.string.TapIconToContinue);
    	Log.d("WpUtil", "ShowTipTargetSequence() iterating through items");
    	// Tips run in the HashMap's key iteration order, which need not match the order the
    	// entries were added in.
    	for(final Integer resid : items.keySet()){
    		Log.d("WpUtil", "ShowTipTargetSequence() iterating through item " + resid);
    		
    		// forView needs the view to exist in the activity's current layout. An id that is not
    		// found gives a null view here.
    		TapTarget tapBuilder = TapTarget.forView(activity.findViewById(resid),
                    items.get(resid),
                    TapIconToContinue)
                    .transparentTarget(true)
                    .drawShadow(true);
        	
        	tapBuilder.textColor(R.color.White);
        	tapTargets.add(tapBuilder);
 		}
    	
    	Log.d("WpUtil", "ShowTipTargetSequence() adding list to Targets ");

    	sequence.targets(tapTargets);
    	sequence.listener(new TapTargetSequence.Listener() {
    		@Override
			public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
				Log.d("WpUtil", "Last Target id:" + lastTarget.id() + " is clicked: " + targetClicked);
				
			}

			@Override
			public void onSequenceCanceled(TapTarget lastTarget) {
				Log.d("WpUtil", "Sequence canceled. ");
				
			}

			@Override
			public void onSequenceFinish() {
				Log.d("WpUtil", "Sequence finished.");
				// Keys of fewer than two characters are not saved. Cancelling the sequence saves
				// nothing either.
				if(seqSettingKey != null && seqSettingKey.length()>1)
				 AppUtils.saveBooleanPref(activity, seqSettingKey, true);
			}
		 });
    	
         // The sequence starts right away, so every target view must already be laid out.
         sequence.start();
    	
    }
   
    /**
     * Builds the link on the device from the App_URI deep link and the Web_URL prefix, with
     * Android parameters for this package, without a network call.
     */
    public static Uri buildAppLink(Context context){
   	 Uri appLink = Uri.parse(context.getString(R.string.App_URI));
        String domainUriPrefix = context.getString(R.string.Web_URL);

        // buildDynamicLink returns a long-form link. The Uri carries the link and package name as
        // query parameters, not a shortened form.
        return FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(appLink).setDomainUriPrefix(domainUriPrefix).setAndroidParameters(
                new DynamicLink.AndroidParameters.Builder(context.getPackageName()).build()).buildDynamicLink().getUri();
   
   }
}
