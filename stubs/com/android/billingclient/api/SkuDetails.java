// Stand-in for the Google Play Billing client (not rebuilt here): a product of the store catalogue.
package com.android.billingclient.api;

public class SkuDetails {

    private final String price, sku, type, period;

    SkuDetails(String price, String sku, String type, String period) {
        this.price = price;
        this.sku = sku;
        this.type = type;
        this.period = period;
    }

    /** Price. */
    public String a() {
        return price;
    }

    /** Sku. */
    public String b() {
        return sku;
    }

    /** Subscription period ("" for in-app products). */
    public String c() {
        return period;
    }

    /** Type: "inapp" or "subs". */
    public String d() {
        return type;
    }
}
