// Stand-in for Play Billing (com.android.billingclient, not served in a version with Purchase.getSku()):
// the product-query callback.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
