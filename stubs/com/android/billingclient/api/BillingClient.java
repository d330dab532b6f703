// Stand-in for the Google Play Billing client (not rebuilt here): no purchase is owned, a purchase flow ends unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BillingClient {

    private static final String TAG = "BillingClient";

    /** System property naming the store catalogue: a properties file of sku=price (and sku.period=P1Y). */
    public static final String CATALOG_PROPERTY = "billing.catalog.file";

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Has no effect in this stub.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Always reports OK without reaching Play.
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        // Prices come from the local catalogue file. A sku's period is read from "sku.period", or
        // is "" when that key is absent. Skus not in the file are simply missing from the list.
        Properties catalog = loadCatalog();
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            String price = catalog.getProperty(sku);
            if (price != null)
                details.add(new SkuDetails(price, sku, params.type, catalog.getProperty(sku + ".period", "")));
        }
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** The flow opens and ends without payment: the listener hears USER_CANCELED later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow " + params.skuDetails.b() + ": ends unpaid");
        // No purchase screen is shown, and the purchases list passed is null.
        post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    /** No purchase is ever owned. */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        // skuType is ignored.
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>()));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Properties loadCatalog() {
        Properties catalog = new Properties();
        String path = System.getProperty(CATALOG_PROPERTY);
        if (path != null) {
            try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                catalog.load(in);
            } catch (Exception e) {
                Log.d(TAG, "catalogue not read: " + e);
            }
        }
        return catalog;
    }
}
