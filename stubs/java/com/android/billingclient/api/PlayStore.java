// Stand-in for Play Billing (com.android.billingclient, not served in a version with Purchase.getSku()):
// the store's side, set by tests. It starts unpaid: empty catalogue, nothing paid or owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {
    static final Map<String, SkuDetails> catalogue = new HashMap<>();
    static final Map<String, Purchase> paid = new HashMap<>();
    static final Map<String, Purchase> owned = new HashMap<>();
    static final List<BillingClient> clients = new ArrayList<>();
    static int setupCode;
    static BillingResult queryResult;
    /** The SKU lists of every querySkuDetailsAsync, in order. */
    public static final List<List<String>> queries = new ArrayList<>();
    /** The tokens of the purchases consumed, in order. */
    public static final List<String> consumed = new ArrayList<>();

    static {
        reset();
    }

    private PlayStore() {
    }

    public static void reset() {
        catalogue.clear();
        paid.clear();
        owned.clear();
        clients.clear();
        queries.clear();
        consumed.clear();
        setupCode = BillingClient.BillingResponseCode.OK;
        queryResult = new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }

    public static void addProduct(SkuDetails details) {
        catalogue.put(details.getSku(), details);
    }

    /** The next billing flow for the purchase's product is paid with it. */
    public static void pay(Purchase purchase) {
        paid.put(purchase.getSku(), purchase);
    }

    public static void own(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    /** Connections started from now on finish setup with this code. */
    public static void failSetup(int responseCode) {
        setupCode = responseCode;
    }

    /** Product queries made from now on answer with this code and message. */
    public static void failQueries(int responseCode, String debugMessage) {
        queryResult = new BillingResult(responseCode, debugMessage);
    }

    /** The number of clients connected now. */
    public static int connections() {
        return clients.size();
    }

    /** Every connected client loses its connection and tells its listener. */
    public static void disconnect() {
        for (BillingClient client : new ArrayList<>(clients)) {
            client.disconnect();
        }
    }
}
