// Stand-in for the Amazon In-App Purchasing service (not rebuilt here): a product of the store catalogue.
package com.amazon.device.iap.model;

public final class Product {

    private final String sku, price;

    public Product(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
