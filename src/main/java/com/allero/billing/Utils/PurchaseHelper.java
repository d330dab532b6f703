/*
 * Runs the non-Amazon billing path on top of a BillingManager. startBilling builds a
 * sku-to-product table; once the client is ready, it queries in-app and subscription details and
 * caches them by sku. After both queries answer, the SetupListener fires, and makePurchaseBySku
 * can launch a purchase from the cache. Each purchase update records order values, tokens and
 * license flags, reports every sku to the PurchaseListener, and then writes false for products
 * missing from the update. Listeners must be set before startBilling, and destroy releases the
 * manager.
 */
package com.allero.billing.Utils;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.allero.chantsdesperance.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.ads.NoAdsProduct;
import app.ads.WpUtil;
import billing.SkuDetailsListener;
import app.util.AppUtils;

public class PurchaseHelper {

	Activity activity;
	NoAdsProduct defaultEntry=null,adsEntry=null,adsSubscriptionEntry=null ,hymnBookEntry=null,musicEntry=null,musicSubscriptionEntry=null,unusedEntry=null;

	/**
	 * Static, so these hold the sku strings from the most recent initCatalog call, shared by every
	 * instance.
	 */
	public static String adsSku,musicSku,hymnBookSku,adsSubscriptionSku,musicSubscriptionSku;
	
	private BillingManager billingManager = null;
	
	/**
	 * Filled by initCatalog; onPurchasesUpdated looks up each purchased sku here, so a sku not in
	 * the table reaches the listener as null.
	 */
	Hashtable<String,NoAdsProduct> entriesBySku=null;
	
	public static interface PurchaseListener
	{
		void onPurchaseSucceeded (NoAdsProduct entry);
		void onPurchaseFailed2(String sku, int error);
	}
	
	public static interface SetupListener
	{
		void onSetupFinished ();
	}

	private String pendingSettingKey = null;
	private boolean pendingSettingValue = true;

    /**
     * purchaseUpdateCount is only logged. skuDetailsResponses counts detail answers of any status,
     * and setup is reported when it reaches 2, matching the two queries sent in
     * onBillingClientSetupFinished.
     */
    private int purchaseUpdateCount = 0;
    private int skuDetailsResponses = 0;
	
	private PurchaseListener purchaseListener =null;
	private SetupListener setupListener = null;
	
	final private String logTag="PurchaseHelper";
	
	/**
	 * Resolves five sku strings from resources and maps each one to a NoAdsProduct. A
	 * music-subscription or hymn-book sku equal to "NONE", in any case, is left out of the table.
	 * If two resources share one sku string, the later put replaces the earlier entry. An
	 * exception stops the filling and is only logged.
	 */
	private void initCatalog()
	{
		adsSku  = this.activity.getString(R.string.skuAdsId);
		adsSubscriptionSku = this.activity.getString(R.string.skuAdsSubscription);
		musicSku = this.activity.getString(R.string.skuMusicId);
		musicSubscriptionSku = this.activity.getString(R.string.skuMusicSubcription);
		hymnBookSku = this.activity.getString(R.string.skuHymnBook);

		adsEntry = new NoAdsProduct(adsSku, R.string.RemoveAdsForEver, NoAdsProduct.ManagementType.MANAGED);
		adsSubscriptionEntry = new NoAdsProduct(adsSubscriptionSku, R.string.RemoveAdsSubc, NoAdsProduct.ManagementType.SUBSCRIPTION);
		musicEntry = new NoAdsProduct(musicSku, R.string.skuMusicId, NoAdsProduct.ManagementType.MANAGED);
		musicSubscriptionEntry = new NoAdsProduct(musicSubscriptionSku, R.string.skuAdsSubscription, NoAdsProduct.ManagementType.SUBSCRIPTION);
		hymnBookEntry = new NoAdsProduct (hymnBookSku, R.string.HymnbookPurchase, NoAdsProduct.ManagementType.MANAGED);
				
		entriesBySku = new Hashtable<> ();
		try
		{
			entriesBySku.put(adsSku, adsEntry);
			entriesBySku.put(adsSubscriptionSku, adsSubscriptionEntry);
			entriesBySku.put(musicSku, musicEntry);
			// "NONE" marks a product that is not offered
			if(!musicSubscriptionSku.equalsIgnoreCase("NONE"))
				entriesBySku.put(musicSubscriptionSku, musicSubscriptionEntry);
			if(!hymnBookSku.equalsIgnoreCase("NONE"))
			entriesBySku.put(hymnBookSku, hymnBookEntry);
		}
		catch (Exception e) {
			   Log.d(logTag, e.toString());
		}
	}
	
	public PurchaseHelper(Activity activity)
	{
		this.activity=activity;
	}

	/**
	 * The reference is nulled only after destroy succeeds, so a second call does nothing; if
	 * destroy throws, the reference is kept.
	 */
	public void destroy() {
	    if (billingManager != null) {
	    	try {
	    		Log.d(logTag,"Calling billingManager.destroy()");
				billingManager.destroy();
				billingManager = null;
			} catch (Exception e) {
				Log.d(logTag, "calling billingManager.destroy() failed " + e.toString());
			}
        }
	}
	
	/**
	 * Created by the first successful details answer and null until then, which makePurchaseBySku
	 * treats as sku not found.
	 */
	Hashtable<String,SkuDetails> skuDetailsBySku;
	
	/**
	 * Each query gets its own instance, and all instances share the outer cache and counter. On
	 * result code 0, each detail is cached under the key from entry.b(), keeping the first one
	 * seen for that key, and a string preference is saved for every entry.
	 */
	private class SkuDetailsHandler implements SkuDetailsListener {
		
		@Override
		public void onSkuDetailsResponse( BillingResult result,  List<SkuDetails> details) {
			if (result.b() == 0) {
				if (details!=null) {
					Log.d(logTag,"onSkuDetailsResponse " + details.size() + " responseCode: " + result.b());
					if(PurchaseHelper.this.skuDetailsBySku==null) {
						PurchaseHelper.this.skuDetailsBySku=new Hashtable<> ();
					}
					
					for(SkuDetails entry:details) {
						if(!PurchaseHelper.this.skuDetailsBySku.containsKey(entry.b())) {
							PurchaseHelper.this.skuDetailsBySku.put(entry.b(), entry);
						}
						AppUtils.saveStringPref(activity, entry.b(), entry.a());
						String msg = entry.b() + ":" + entry.a();
						msg = msg + " Type:" + entry.d();
						msg = msg + "  Subsc Period: " + entry.c();

						Log.d(logTag,msg);
					}
				}
				WpUtil.skuDetailsLoaded = true;
				if(WpUtil.showToasts) 							
						Log.d(logTag, "This App is from Google Play");
			}
			// Setup is finished once both product queries (in-app and subscriptions) have answered
			if (++skuDetailsResponses == 2 && setupListener != null)
				setupListener.onSetupFinished();
		}
	}

	/**
	 * Does nothing on the Amazon path or before startBilling has created the manager; failures are
	 * only logged.
	 */
	public void queryPurchases2() {
		if (!WpUtil.isAmazonApp) {
			if (billingManager != null) {
				try {
					billingManager.queryPurchases();
				} catch (Exception e) {
					Log.d(logTag, "queryPurchases() failed " + e.toString());
				}
			}
		}
	}
	
	/**
	 * Launches the purchase flow only when the manager exists and details for the sku are cached;
	 * otherwise it only logs. The flow's return value goes to the log, and the outcome comes later
	 * through onPurchasesUpdated or onPurchaseFailed.
	 */
	public void makePurchaseBySku(String sku) {
		try {
			String msg;
			Log.d(logTag,"akePurchaseBySku About to call BillingManager for Purchase");
			if (this.billingManager!=null) {
				msg = "Sku does not exist in Catalog Table, did you Initialize Catalog?";
				if(skuDetailsBySku!=null && skuDetailsBySku.containsKey(sku))	{
					msg = "makePurchaseBySku " + sku + " result: " + billingManager.initiatePurchaseFlow(skuDetailsBySku.get(sku));
				}
				Log.d(logTag, msg);
			}
		} catch (Exception e) {
			Log.d(logTag,"makePurchaseBySku failed ..."+e.toString());
		}
	}

	
	public void setSetupListener(SetupListener l) {
		this.setupListener = l;
	}
	
	public void setPurchaseListener(PurchaseListener l) {
		this.purchaseListener = l;
	}
	
	public void setPendingSetting (String settingKey, boolean settingValue)
	{
		pendingSettingKey = settingKey;
		pendingSettingValue = settingValue;
	}
	
	public void startBilling(){
		
		// The catalog is rebuilt first because onPurchasesUpdated reads entriesBySku.
		initCatalog();
		Log.d(logTag,"BillingManager object created.");
		billingManager = new BillingManager (activity, new BillingManager.BillingUpdatesListener() {
		
				@Override
				public void onBillingClientSetupFinished() {
					Log.d(logTag,"onBillingClientSetupFinished()");

					// Sends exactly two queries, "inapp" for the one-time skus and "subs" for
					// subscriptions; the count of 2 in SkuDetailsHandler depends on this.
					ArrayList<String> skuList = new ArrayList<> ();
					
					Log.d(logTag,"onBillingClientSetupFinished()  " + R.string.skuAdsId);
					skuList.add(activity.getString(R.string.skuAdsId));
					skuList.add(activity.getString(R.string.skuMusicId));
					skuList.add(activity.getString(R.string.skuHymnBook));
					
					billingManager.querySkuDetails("inapp", skuList, new SkuDetailsHandler());
					skuList.clear();
					skuList.add(activity.getString(R.string.skuAdsSubscription));
					skuList.add(activity.getString(R.string.skuMusicSubcription));
					billingManager.querySkuDetails("subs", skuList, new SkuDetailsHandler());
				}
				
				@Override
				public void onPurchasesUpdated( List<Purchase> purchases) {
					Log.d(logTag, "onPurchasesUpdated purchases: " + purchases.size() + " type: ");

                    purchaseUpdateCount++;
                    Log.d(logTag, "onPurchasesUpdated() debugPurchaseUpdatedCount =" + purchaseUpdateCount);
					
					boolean islicensed = false, isSubscription=false, isHymnBookLicensed = false;
					for ( Purchase purchase:purchases ) {
						List<String> skuList = purchase.f();
						

						Log.d(logTag, "Purchase Original JSON: " + purchase.b());

						for( String sku:skuList ) {
							Log.d(logTag, "OrderID: " + purchase.a() + " Sku: " + sku);
							// The value logged as the order id is stored under the sku followed by
							// ":orderId".
							AppUtils.saveStringPref(activity, sku + ":orderId", purchase.a());

							if(activity.getString(R.string.skuAdsId).equalsIgnoreCase(sku)) {
								islicensed = true;
								Log.d(logTag, "skuAdsId detected");
								WpUtil.isPro = true;
								AppUtils.saveBooleanPref(activity, "islicensed", true);
							}
							
							if ( activity.getString(R.string.skuAdsSubscription).equalsIgnoreCase(sku) ) {
								Log.d(logTag, "skuAdsSubscription detected." );
								islicensed = true;
								isSubscription = true;
								WpUtil.isPro = true;
								AppUtils.saveBooleanPref(activity, "adsSubscription", true);
							}

							if(activity.getString(R.string.skuMusicId).equalsIgnoreCase(sku)) {
								WpUtil.musicEnabled = true;
								AppUtils.saveBooleanPref(activity, "validMusicLicense", true);
							}
							
							if ( activity.getString(R.string.skuMusicSubcription).equalsIgnoreCase(sku) ) {
								WpUtil.musicEnabled = true;
								AppUtils.saveBooleanPref(activity, "MusicSubscription", true);
							}
							
							if ( activity.getString(R.string.skuHymnBook).equalsIgnoreCase(sku) ) {
								isHymnBookLicensed = true;
								AppUtils.saveBooleanPref(activity, sku + "-license", true);
							}

							try {
							    AppUtils.saveStringPref(activity, sku + "-token", purchase.d());
							    Log.d(logTag, "sku: " + sku + " Purchase Token is saved.");
							} catch (Exception e) {
							    Log.d(logTag, "Error obtaining Token for sku " + sku + "\n" + e.toString());
                            }

							// Called once for every sku of every purchase in the list. A listener
							// exception is logged, so the remaining skus are still processed.
							if (purchaseListener!=null) {
								try {
									NoAdsProduct entry = entriesBySku.get(sku);
									purchaseListener.onPurchaseSucceeded(entry);			
								} catch (Exception e) {
									Log.d(logTag, "After calling listener.purchaseSucceeded() " + e.toString());
								}
							}
						}
					}

					// Clear the stored licenses of products missing from the purchase list
					if (!islicensed) {
					    AppUtils.saveBooleanPref(activity, "islicensed", false);
                    }

					if(!isSubscription)
					{
						AppUtils.saveBooleanPref(activity, "adsSubscription", false);
					}
					
					// Tests the static flag rather than a local one, so a music license set
					// earlier in the process leaves these preferences untouched.
					if(!WpUtil.musicEnabled)
					{
						AppUtils.saveBooleanPref(activity, "validMusicLicense", false);
						AppUtils.saveBooleanPref(activity, "MusicSubscription", false);
					}
					
					if(!isHymnBookLicensed)
					{
						AppUtils.saveBooleanPref(activity, activity.getString(R.string.skuHymnBook) + "-license", false);
					}
				}

				@Override
				public void onPurchaseFailed( String sku,  int error) {
					Log.d(logTag, "onPurchaseFailed() PURCHASE Canceled " + error);
					if (purchaseListener!=null) {
						purchaseListener.onPurchaseFailed2(sku,error);
					}
				}
			});
	}
}
