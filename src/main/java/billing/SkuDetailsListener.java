/*
 * Callback that receives the result and the product details of a Play SKU details query.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details);
}
