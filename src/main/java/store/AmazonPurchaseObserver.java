/*
 * Translates Amazon IAP responses into AmazonObserverCallback calls with integer statuses. Product
 * data is formatted as strings, and purchase updates are filtered against the AdsHelper catalogue.
 * setCallback has to come before any response, because every handler calls the callback without a
 * null check.
 */
package store;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;

/**
 * Turns the Amazon purchasing service's responses into AmazonObserverCallback calls.
 * Status: 0 success, 1 already purchased (restored), 2 failure.
 */
public class AmazonPurchaseObserver implements PurchasingListener {

    private static final String TAG = "AmazonPurchaseObserver";

    public interface AmazonObserverCallback {
        /** items as "sku~price". */
        void onItemDataResponse(int status, ArrayList<String> items);
        void onPurchaseRevoked(String sku);
        void onPurchaseResponse(int status, String sku);
        void onPurchaseUpdate(String sku, boolean licensed);
        void onGetIdResponse(int status, String userId);
    }

    private final AdsHelper catalog;
    private Context context;
    private AmazonObserverCallback callback;

    public AmazonPurchaseObserver(AdsHelper catalog) {
        this.catalog = catalog;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(AmazonObserverCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.d(TAG, "onUserDataResponse " + response.getRequestStatus());
        // Any other status reports 2 with a null user id.
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL)
            callback.onGetIdResponse(0, response.getUserData().getUserId());
        else
            callback.onGetIdResponse(2, null);
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        Log.d(TAG, "onProductDataResponse " + response.getRequestStatus());
        ArrayList<String> items = new ArrayList<>();
        // Even on failure the callback gets a list, which is empty, never null.
        if (response.getRequestStatus() != ProductDataResponse.RequestStatus.SUCCESSFUL) {
            callback.onItemDataResponse(2, items);
            return;
        }
        // Each product becomes sku~price, so "noads" at "$1.99" gives "noads~$1.99"; the order
        // follows the map's values.
        for (Product product : response.getProductData().values())
            items.add(product.getSku() + "~" + product.getPrice());
        callback.onItemDataResponse(0, items);
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.d(TAG, "onPurchaseResponse " + response.getRequestStatus());
        // Starts at 2, so every status other than SUCCESSFUL and ALREADY_PURCHASED counts as a
        // failure.
        int status = 2;
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL)
            status = 0;
        else if (response.getRequestStatus() == PurchaseResponse.RequestStatus.ALREADY_PURCHASED)
            status = 1;
        Receipt receipt = response.getReceipt();
        // The SKU is null whenever the response carries no receipt.
        callback.onPurchaseResponse(status, receipt != null ? receipt.getSku() : null);
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.d(TAG, "onPurchaseUpdatesResponse " + response.getRequestStatus());
        // A failed update query produces no callbacks at all.
        if (response.getRequestStatus() != PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
            return;
        for (Receipt receipt : response.getReceipts()) {
            String sku = receipt.getSku();
            // Receipts whose SKU is not in the catalogue are skipped, and the match ignores case.
            if (catalog.getProduct(sku) == null)
                continue;
            // A canceled receipt reports the SKU as unlicensed and then revoked; an active one is
            // only reported as licensed.
            callback.onPurchaseUpdate(sku, !receipt.isCanceled());
            if (receipt.isCanceled())
                callback.onPurchaseRevoked(sku);
        }
    }
}
