// Stand-in for the Google Play Billing client (not rebuilt here): purchase flow outcome callback.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
