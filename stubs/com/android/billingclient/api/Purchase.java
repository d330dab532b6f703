// Stand-in for the Google Play Billing client (not rebuilt here): a purchase; the stand-in never makes one, tests may.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final String originalJson;
    private final JSONObject json;

    /** originalJson holds orderId, productId (or the array productIds) and purchaseToken. */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    /** Order id. */
    public String a() {
        return json.optString("orderId");
    }

    /** Original JSON. */
    public String b() {
        return originalJson;
    }

    /** Purchase token. */
    public String d() {
        return json.optString("purchaseToken");
    }

    /** The skus bought. */
    public List<String> f() {
        List<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++)
                skus.add(ids.optString(i));
        } else if (json.has("productId")) {
            skus.add(json.optString("productId"));
        }
        return skus;
    }
}
