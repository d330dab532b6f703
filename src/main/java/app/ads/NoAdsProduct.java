/*
 * Describes purchasable ad-removal products by SKU, title string resource and management type, and
 * PRODUCTS lists the single managed product offered.
 */
package app.ads;

import com.allero.chantsdesperance.R;

import java.io.Serializable;

public class NoAdsProduct implements Serializable
{
    public enum ManagementType
    {
        MANAGED, UNMANAGED, SUBSCRIPTION
    }
    public static final NoAdsProduct[] PRODUCTS = new NoAdsProduct[] {
            new NoAdsProduct("hlnoads001", R.string.noAds_, ManagementType.MANAGED)
    };

    public String sku;
    public int titleResId;
    public ManagementType managementType;

    public NoAdsProduct(String sku, int titleResId, ManagementType managementType) {
        this.sku = sku;
        this.titleResId = titleResId;
        this.managementType = managementType;
    }
}
