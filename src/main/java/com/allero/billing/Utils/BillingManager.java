/*
 * Connects to Play billing as soon as it is constructed. Once setup reports OK, it tells its
 * listener and fetches the owned purchases. Owned in-app products and subscriptions come from two
 * chained queries and reach the listener as one list. Purchase flow outcomes arrive through
 * onPurchasesUpdated, which names a failure by the SKU remembered when the flow was launched. SKU
 * detail queries pass straight through to the caller's listener, and destroy ends the connection.
 */
package com.allero.billing.Utils;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import billing.SkuDetailsListener;

/**
 * Wraps the Play billing client: connects, reports the owned purchases and the outcome of a
 * purchase flow to its BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(List<Purchase> purchases);
        void onPurchaseFailed(String sku, int error);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;
    /**
     * SKU of the most recently launched flow, null before any launch. Each launch overwrites it,
     * and it is read only when a flow outcome is reported as a failure.
     */
    private String flowSku;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // setListener(this) routes purchase flow outcomes to onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "onBillingSetupFinished " + result.b());
                // Any setup result other than OK is only logged: the listener is not told,
                // purchases are not queried, and no reconnect is attempted here.
                if (result.b() == BillingClient.BillingResponseCode.OK) {
                    BillingManager.this.listener.onBillingClientSetupFinished();
                    // The query is asynchronous, so the owned list reaches the listener some time
                    // after onBillingClientSetupFinished.
                    queryPurchases();
                }
            }
        });
    }

    public void querySkuDetails(String type, List<String> skus, final SkuDetailsListener detailsListener) {
        // The caller reuses its list right after this call
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skus)).setType(type).build();
        // The result and details are handed on unchanged, failures included.
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                detailsListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /** Returns the response code of the launch; the outcome comes through onPurchasesUpdated. */
    public int initiatePurchaseFlow(SkuDetails details) {
        // Recorded before launching so that a failed outcome, reported later to
        // onPurchasesUpdated, can name the SKU.
        flowSku = details.b();
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        return billingClient.launchBillingFlow(activity, params).b();
    }

    /** Hands the owned in-app products and subscriptions, together, to the listener. */
    public void queryPurchases() {
        // The subscription query starts only after the in-app query succeeds. If either query
        // fails, the listener hears nothing for this call.
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult inappResult, final List<Purchase> inapp) {
                if (inappResult.b() != BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "queryPurchases inapp failed " + inappResult.b());
                    return;
                }
                billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult subsResult, List<Purchase> subs) {
                        if (subsResult.b() != BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "queryPurchases subs failed " + subsResult.b());
                            return;
                        }
                        // A new list leaves the in-app callback's list unchanged; in-app items
                        // come first, then subscriptions.
                        List<Purchase> owned = new ArrayList<>(inapp);
                        owned.addAll(subs);
                        listener.onPurchasesUpdated(owned);
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated " + result.b());
        // A non-OK code, or OK with a null list, is reported as a failure for flowSku. That value
        // is null if no flow was launched through this manager, and a user cancellation also lands
        // here.
        if (result.b() == BillingClient.BillingResponseCode.OK && purchases != null)
            listener.onPurchasesUpdated(purchases);
        else
            listener.onPurchaseFailed(flowSku, result.b());
    }

    /**
     * startConnection runs only in the constructor, so a manager cannot reconnect after this and
     * further billing needs a new instance.
     */
    public void destroy() {
        billingClient.endConnection();
    }
}
