// Stand-in for Play Billing (com.android.billingclient, not served in a version with Purchase.getSku()):
// the billing-update callback.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
