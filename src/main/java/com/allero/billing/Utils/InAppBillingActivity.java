/*
 * Runs one in-app purchase screen for the product passed in the launching Intent, choosing between
 * two billing paths by the static flag WpUtil.isAmazonApp. On the Amazon path, onCreate registers
 * an AmazonPurchaseObserver that reports to LicenseListener. onStart then requests product data,
 * the data reply starts the purchase, and the purchase and update replies record licenses in
 * static flags and preferences. On the other path, a PurchaseHelper loads product details, starts
 * the purchase from its setup callback and reports success back here. The purchasePending field
 * keeps the Amazon path from starting more than one purchase.
 */
package com.allero.billing.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.allero.chantsdesperance.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.ads.NoAdsProduct;
import app.ads.WpUtil;
import store.AdsHelper;
import store.AmazonPurchaseObserver;
import app.util.AppUtils;

public class InAppBillingActivity extends Activity {

    /**
     * Created only by setupBilling on the non-Amazon path, so it stays null on the Amazon path and
     * whenever the Intent carried no catalog item.
     */
    PurchaseHelper purchaseHelper = null;
    private Activity activity = null;
    NoAdsProduct catalogItem;
    /**
     * Optional preference key and value taken from the launching Intent and saved once a purchase
     * is confirmed; settingValue is read only when a key is present, so it stays false otherwise.
     */
    private String settingKey = null;
    private boolean settingValue = false;
    AdsHelper purchaseCatalog = null;

    /**
     * Starts true so that the first successful product-data reply on the Amazon path launches the
     * purchase; onPurchaseResponse clears it so later data replies start nothing.
     */
    boolean purchasePending = true;

    TextView messageView = null;
    protected boolean purchased;
	
	/**
	 * Builds a four-product catalog, with two MANAGED and two SUBSCRIPTION items, and registers an
	 * observer for it with the Amazon purchasing service. This runs from onCreate, so the observer
	 * is in place before onStart and onResume send requests whose answers it delivers to
	 * LicenseListener.
	 */
	private void setupAmazonIAP2 ()
	{
		ArrayList<NoAdsProduct> items = new ArrayList<NoAdsProduct>();
		NoAdsProduct item = null;
		
		item = new NoAdsProduct(this.getString(R.string.skuAdsId), R.string.RemoveAdsForEver, NoAdsProduct.ManagementType.MANAGED);
		items.add(item);
		
        item = new NoAdsProduct(this.getString(R.string.skuMusicId), R.string.skuMusicId, NoAdsProduct.ManagementType.MANAGED);
        items.add(item);
        
        item = new NoAdsProduct(this.getString(R.string.skuAdsSubscription), R.string.RemoveAdsSubc, NoAdsProduct.ManagementType.SUBSCRIPTION);
        items.add(item);
        
        item = new NoAdsProduct(this.getString(R.string.skuMusicSubcription), R.string.skuAdsSubscription, NoAdsProduct.ManagementType.SUBSCRIPTION);
    	items.add(item);
    	
		this.purchaseCatalog = new AdsHelper(items);
    	AmazonPurchaseObserver observer = new AmazonPurchaseObserver (this.purchaseCatalog);
    	observer.setContext(this);
    	observer.setCallback(new LicenseListener());
    	PurchasingService.registerListener(getApplicationContext(), observer);
    }
	
	/**
	 * Without a catalog item from the Intent, it shows a message and returns, leaving
	 * purchaseHelper null. Otherwise both listeners are attached before startBilling, because the
	 * helper calls them from its billing callbacks.
	 */
	private void setupBilling ()
	{
		if ( this.catalogItem == null )
		{
			Log.d("setupAppBilling_lib","Catalog not setup existing");
			AppUtils.showMessage("No catalog specified,I can proceed with In-App Purchase.", this);
			return;
		}
		this.purchaseHelper = new PurchaseHelper(this);
		this.purchaseHelper.setSetupListener (new PurchaseHelper.SetupListener() {
       	     
        	@Override
        	public void onSetupFinished() {
        		ArrayList<String> skusForQuery = new ArrayList<> ();
    			skusForQuery.add (catalogItem.sku);
    			makePurchase();
        	}
        });
		
		this.purchaseHelper.setPurchaseListener (new PurchaseHelper.PurchaseListener () {
			
			@Override
			public void onPurchaseSucceeded (NoAdsProduct entry) {
				
				// The entry comes from PurchaseHelper's sku table, so a sku outside that table
				// arrives as null and is ignored.
				if (entry==null)
				{
					Log.d("InAppBillingActivity","purchaseSucceeded NoAdsProduct cannot be Null");
					return;
				}
				
				Log.d("InAppBillingActivity","purchaseSucceeded NoAdsProduct " + entry);
				Log.d("InAppBillingActivity","purchaseSucceeded handling for " + entry.sku);
				
				purchased = true;
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = prefs.edit();
				// The setting and the sku flag are both written only when a setting key was
				// supplied; commit writes them synchronously.
				if (settingKey!=null)
				{
					editor.putBoolean(settingKey, settingValue);
					editor.putBoolean(entry.sku, true);
				}
				editor.commit();
				if(messageView!=null)
				{
					String msg = activity.getString(R.string.purchaseSuccessMsg);
					msg=msg+ "\n" + activity.getString(R.string.pressBack);
					messageView.setText(msg);
				}
			}

			@Override
			public void onPurchaseFailed2( String sku,  int responseCode) {
				Log.d("InAppBillingActivity","purchaseFailed " + responseCode);
				
			}
			
		});
		
		this.purchaseHelper.startBilling();
	}
	
	/**
	 * Starts the purchase for catalogItem.sku, which must be set. On the Amazon path the outcome
	 * arrives later in LicenseListener.onPurchaseResponse, and the RequestId is only logged. On
	 * the other path nothing happens until setupBilling has created the helper.
	 */
	protected void makePurchase ()
	{
		if (WpUtil.isAmazonApp)
		{
			RequestId requestId = PurchasingService.purchase(this.catalogItem.sku);
			Log.d("InAppBillingActivity","Purchase initiated with sku: " + this.catalogItem.sku+ " requestId: " + requestId);
		}
		else
		{
			if(this.purchaseHelper!=null)
				this.purchaseHelper.makePurchaseBySku(this.catalogItem.sku);
		}
    }

	@Override
	protected void onActivityResult( int requestCode,  int resultCode,  Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Shared by the success and error dialogs so that pressing their button leaves the screen the
	 * same way as the back key.
	 */
	DialogInterface.OnClickListener backClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog,  int which) {
			
			activity.onBackPressed();
		}
	};
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dymmy_layout);
		this.messageView=(TextView) this.findViewById(R.id.textView1);
		this.activity=this;
		Intent intent=this.getIntent();
		NoAdsProduct catalogItem =(NoAdsProduct) intent.getSerializableExtra("Catalog");
		if(catalogItem!=null)
			this.catalogItem=catalogItem;
		this.settingKey=intent.getStringExtra("settingKey");
		if(this.settingKey!=null)
			this.settingValue=intent.getBooleanExtra("settingValue", false);
        if (!WpUtil.isAmazonApp)
			setupBilling();
		else
			try {
			    setupAmazonIAP2();
			} catch (Exception e) {
			    Log.d("InAppBillingActivity", "setupAmazonIAP() "  + e.toString());
			}
	}

	
	@Override
	protected void onDestroy() {
		if(this.purchaseCatalog!=null)
			try {
				purchaseCatalog = null;
			} catch (Exception e) {
			}
		
		if(this.purchaseHelper!=null)
		    this.purchaseHelper.destroy();
		super.onDestroy();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
	    Log.d("InAppBillingActivity", "onPause, pausing activity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (WpUtil.isAmazonApp) {
			Log.d("InAppBillingActivity", "onResume: call getUserData");
			try {
			    PurchasingService.getUserData();
			} catch (Exception e) {
			    Log.d("InAppBillingActivity", "Error getUserData " + e.toString());
			}

			try {
				Log.v("InAppBillingActivity", "WppAmazonInApp Validating SKUs with Amazon");
				Log.d("InAppBillingActivity", "onResume: getPurchaseUpdates");
				PurchasingService.getPurchaseUpdates (false);
			} catch (Exception e) {
	    		Log.d("InAppBillingActivity", "getPurchaseUpdates error: " + e.toString());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
        if (WpUtil.isAmazonApp) {
            Set<String> productSkus = new HashSet<>();
            productSkus.add(this.catalogItem.sku);
            PurchasingService.getProductData(productSkus);
        }
	}

	/**
	 * Turns observer callbacks into purchase starts, dialogs and license records. currentUserId is
	 * empty until onGetIdResponse succeeds; after that, setLicensesInfo also saves a per-user key
	 * for each sku it handles.
	 */
	private class LicenseListener implements AmazonPurchaseObserver.AmazonObserverCallback {

        String currentUserId = null;

        @Override
        public void onItemDataResponse(int status, ArrayList<String> skus) {
            Log.d("InAppBillingActivity", "onItemDataResponse status:" + status);
            // Only status 0 counts as success here; any other status, or any reply after a
            // purchase response, does nothing.
            if (status == 0 && purchasePending) {

                try {
                    makePurchase();
                } catch (Exception e) {
                    Log.d("InAppBillingActivity", "Error makePurchase " + e.toString());
                }
            }
        }

        @Override
        public void onPurchaseRevoked(String receiptId) {
        }

        @Override
        public void onPurchaseResponse( int purchaseStatus, String receiptId) {
            String msg;

            // Cleared before the status check, so a failed purchase also stops later data replies
            // from retrying.
            purchasePending = false;
            // 0: purchase succeeded, 1: purchase restored
            if (purchaseStatus == 0 || purchaseStatus == 1) {
                msg = activity.getString(R.string.purchaseSuccessMsg);
                // Status 1 swaps in the restored text. Both 0 and 1 record the license for this
                // screen's catalog sku; receiptId is not used.
                if(purchaseStatus == 1) msg = activity.getString(R.string.purchaseRestored);

                setLicensesInfo(catalogItem.sku, true);

                AppUtils.showInfoDialog(msg, activity.getString(R.string.purchaseSuccessTitle), InAppBillingActivity.this.activity, backClickListener);
                if(messageView!=null) {
                    msg += "\n" + activity.getString(R.string.pressBack);
                    messageView.setText(msg);
                }
            } else
                AppUtils.showErrorDialog(activity.getString(R.string.purchaseHasFailedMsg), InAppBillingActivity.this.activity, backClickListener);
        }

        @Override
        public void onPurchaseUpdate(String productSku, boolean isLicensed) {
            setLicensesInfo(productSku, isLicensed);
        }

        @Override
        public void onGetIdResponse(int status, String userId) {
            Log.d("InAppBillingActivity", "onGetIdResponse status: " + status);
            if (status == 0) {
                currentUserId = userId;
                Log.d("InAppBillingActivity", "onGetIdResponse setting loginID: " + userId);
            }
        }

        /**
         * Compares the sku case-insensitively with the ads and music sku strings. Ads skus set
         * purchased and WpUtil.isPro to isLicensed, and music skus set WpUtil.musicEnabled and
         * "validMusicLicense". The subscription preferences and the per-user key are written true
         * whatever isLicensed is; for example, user id "u1" and sku "x" give the key "u1x". A sku
         * in neither group still gets the per-user key and the setting.
         */
        private void setLicensesInfo (String productSku, boolean isLicensed) {
            if (productSku.equalsIgnoreCase(getString(R.string.skuAdsId))
                    || productSku.equalsIgnoreCase(getString(R.string.skuAdsSubscription))) {
                purchased = isLicensed;
                WpUtil.isPro = isLicensed;
                Log.d("InAppBillingActivity", "setLicensesInfo sku: " + productSku + " licensed? " + isLicensed);
                if (productSku.equalsIgnoreCase(getString(R.string.skuAdsSubscription)))
                    AppUtils.saveBooleanPref(activity, "adsSubscription", true);
            }

            if (productSku.equalsIgnoreCase(getString(R.string.skuMusicId))
                    || productSku.equalsIgnoreCase(getString(R.string.skuMusicSubcription))) {
                WpUtil.musicEnabled = isLicensed;
                AppUtils.saveBooleanPref(activity, "validMusicLicense", isLicensed);
                Log.d("InAppBillingActivity", "Saved Music license." );
                if (productSku.equalsIgnoreCase(getString(R.string.skuMusicSubcription)))
                    AppUtils.saveBooleanPref(activity, "MusicSubscription", true);
            }

            if(currentUserId!=null){
                Log.d("InAppBillingActivity", "saving currentUserId: " + currentUserId);
                String  key=currentUserId+productSku;
                AppUtils.saveBooleanPref(activity, key, true);
            }else
                Log.d("InAppBillingActivity", "currentUserId is null");

            if(settingKey!=null)
            {
                AppUtils.saveBooleanPref(activity, settingKey, settingValue);
                Log.d("InAppBillingActivity", "saving settingkey: " + settingKey + " settingValue: " + settingValue);
            }
        }
    }
	
	
}
