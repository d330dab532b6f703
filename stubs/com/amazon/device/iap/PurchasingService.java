// Stand-in for the Amazon In-App Purchasing service (not rebuilt here): answers later on the main thread, unpaid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class PurchasingService {

    private static final String TAG = "PurchasingService";

    /** System property naming the store catalogue: a properties file of sku=price. */
    public static final String CATALOG_PROPERTY = "billing.catalog.file";

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /**
     * The context is ignored: only the listener is kept, and it replaces any earlier one.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** The purchase ends without payment. */
    public static RequestId purchase(String sku) {
        Log.d(TAG, "purchase " + sku + ": ends unpaid");
        post(() -> listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null)));
        return new RequestId();
    }

    public static RequestId getUserData() {
        // The user id is fixed, not the signed-in account's.
        post(() -> listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, new UserData("local-user"))));
        return new RequestId();
    }

    /** No purchase is ever owned. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        post(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<Receipt>())));
        return new RequestId();
    }

    public static RequestId getProductData(Set<String> skus) {
        Properties catalog = new Properties();
        String path = System.getProperty(CATALOG_PROPERTY);
        if (path != null) {
            try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                catalog.load(in);
            } catch (Exception e) {
                Log.d(TAG, "catalogue not read: " + e);
            }
        }
        final Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            String price = catalog.getProperty(sku);
            // Prices come from the local catalogue file, not the store; a sku missing from the
            // file is left out of the map rather than reported as unavailable.
            if (price != null)
                products.put(sku, new Product(sku, price));
        }
        post(() -> listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products)));
        return new RequestId();
    }

    private static void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null)
                r.run();
        });
    }
}
