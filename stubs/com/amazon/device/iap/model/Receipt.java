// Stand-in for the Amazon In-App Purchasing service (not rebuilt here): receipt of a purchase.
package com.amazon.device.iap.model;

public final class Receipt {

    private final String sku;
    private final boolean canceled;

    public Receipt(String sku, boolean canceled) {
        this.sku = sku;
        this.canceled = canceled;
    }

    public String getSku() {
        return sku;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
