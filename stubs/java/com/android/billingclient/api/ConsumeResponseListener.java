// Stand-in for Play Billing (com.android.billingclient, not served in a version with Purchase.getSku()):
// the consume callback.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
