// Stand-in for Play Billing (com.android.billingclient, not served in a version with Purchase.getSku()):
// the connection callbacks.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
