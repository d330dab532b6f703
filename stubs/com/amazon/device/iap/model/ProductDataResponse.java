// Stand-in for the Amazon In-App Purchasing service (not rebuilt here): answer to getProductData.
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus status;
    private final Map<String, Product> products;

    public ProductDataResponse(RequestStatus status, Map<String, Product> products) {
        this.status = status;
        this.products = products;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    /** Products by sku. */
    public Map<String, Product> getProductData() {
        return products;
    }
}
