// Stand-in for Play Billing (com.android.billingclient, not served in a version with Purchase.getSku()):
// a client of the store that PlayStore keeps. It connects and answers from that store's state.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build never throws here, whatever was set; Play Billing's build throws
         * IllegalArgumentException when no listener was set or enablePendingPurchases was not
         * called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public boolean isReady() {
        return ready;
    }

    /** The outcome arrives later on the main thread, with the code PlayStore.failSetup set, or OK. */
    public void startConnection(final BillingClientStateListener listener) {
        stateListener = listener;
        final int code = PlayStore.setupCode;
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = code == BillingResponseCode.OK;
                if (ready) {
                    PlayStore.clients.add(BillingClient.this);
                }
                listener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "Setup failed"));
            }
        });
    }

    public void endConnection() {
        ready = false;
        PlayStore.clients.remove(this);
    }

    void disconnect() {
        ready = false;
        PlayStore.clients.remove(this);
        stateListener.onBillingServiceDisconnected();
    }

    private BillingResult notReady() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<String> skus = new ArrayList<>(params.getSkusList());
        PlayStore.queries.add(skus);
        final BillingResult result = !ready ? notReady() : PlayStore.queryResult;
        main.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> details = null;
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    details = new ArrayList<>();
                    for (String sku : skus) {
                        if (PlayStore.catalogue.containsKey(sku)) {
                            details.add(PlayStore.catalogue.get(sku));
                        }
                    }
                }
                listener.onSkuDetailsResponse(result, details);
            }
        });
    }

    /**
     * A flow for an owned product ends as ITEM_ALREADY_OWNED; one that PlayStore.pay paid ends
     * OK with that purchase, which is then owned; any other ends as USER_CANCELED.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return notReady();
        }
        final String sku = params.getSkuDetails().getSku();
        // No purchase screen opens, unlike Play Billing; the outcome comes from PlayStore's maps
        // and reaches the purchases listener on a later main-looper turn.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (PlayStore.owned.containsKey(sku)) {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null);
                } else if (PlayStore.paid.containsKey(sku)) {
                    Purchase paid = PlayStore.paid.remove(sku);
                    PlayStore.owned.put(sku, paid);
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(paid);
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
                } else {
                    purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Nobody paid"), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * skuType is ignored: every owned purchase comes back, where Play Billing returns only those
     * of the type asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(notReady(), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(PlayStore.owned.values()));
    }

    /** Consuming an owned purchase's token ends its ownership; PlayStore.consumed lists the tokens. */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final boolean connected = ready;
        main.post(new Runnable() {
            @Override
            public void run() {
                String sku = null;
                for (Purchase purchase : PlayStore.owned.values()) {
                    if (token.equals(purchase.getPurchaseToken())) {
                        sku = purchase.getSku();
                    }
                }
                if (!connected) {
                    listener.onConsumeResponse(notReady(), token);
                } else if (sku == null) {
                    listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"), token);
                } else {
                    PlayStore.owned.remove(sku);
                    PlayStore.consumed.add(token);
                    listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), token);
                }
            }
        });
    }
}
