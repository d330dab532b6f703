package store;

import java.util.ArrayList;

import app.ads.NoAdsProduct;

/** The catalogue of products the Amazon observer recognises. */
public class AdsHelper {

    private final ArrayList<NoAdsProduct> products;

    public AdsHelper(ArrayList<NoAdsProduct> products) {
        this.products = products;
    }

    /** The product of this sku, or null when it is not in the catalogue. */
    public NoAdsProduct getProduct(String sku) {
        for (NoAdsProduct product : products)
            if (product.sku.equalsIgnoreCase(sku))
                return product;
        return null;
    }
}
