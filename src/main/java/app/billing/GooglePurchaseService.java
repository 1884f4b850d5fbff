/*
 * Connects the engine's purchase service to Google Play Billing and turns billing-library
 * callbacks into engine transactions and product-info results. Construction schedules client setup
 * on the UI thread, and the tri-state billingReady field gates every public request: while it is
 * null, requests wait in pendingActions; once setup ends, finishInit runs them in order; after a
 * failure, a disconnect or destroy, requests report failure instead. The first successful setup
 * also restores owned purchases. Product details cached by getProductsInfo are needed before
 * purchase can launch a flow, and purchases cached by order id are needed before finishTransaction
 * can consume them.
 */
package app.billing;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.purchase.BillingV2.Encoder;

import app.billing.engine.EnginePurchaseBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchaseService extends EnginePurchaseBase implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Created in startBillingSetup on the UI thread; every later billing call assumes it is set,
     * which the billingReady gate ensures because billingReady stays null until setup reports.
     */
    BillingClient billingClient;
    private final String logTag = "EnginePurchaseGoogleV3";
    /**
     * Filled by onSkuDetailsLoaded and read by purchase, so a product can only be bought after its
     * details were fetched through getProductsInfo.
     */
    private final Map<String, SkuDetails> skuDetailsById = new HashMap<>();
    /**
     * Keyed by order id, which is the transactionId handed to the engine, so finishTransaction can
     * find the purchase token to consume; entries are removed only after a successful consume.
     */
    private final Map<String, Purchase> purchasesById = new HashMap<>();
    /**
     * Requests made before setup finished; drained once by finishInit.
     */
    private final List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Product of the billing flow currently on screen; onPurchasesUpdated reads and clears it so
     * cancel and error transactions can name the product.
     */
    private String pendingProductId;
    /**
     * null means setup has not reported yet, true means ready, false means setup failed, the
     * service disconnected or the service was destroyed; only null causes requests to be queued.
     */
    private Boolean billingReady;

    /**
     * The props map is not read here; the billing client is built later on the UI thread, so
     * callers may invoke methods at once and rely on queuing.
     */
    public GooglePurchaseService(EngineJNIActivity activity, long initServiceId, HashMap<String, String> props) {
        super(activity, initServiceId);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startBillingSetup();
            }
        });
    }

    /**
     * Maps each purchase with the same state and message; a null list yields an empty list, which
     * is still reported by the callers.
     */
    private ArrayList<EngineJNIPurchaseService.EngineJNITransaction> toTransactions(@Nullable List<Purchase> purchases, int transactionState, String errorMessage) {
        ArrayList<EngineJNIPurchaseService.EngineJNITransaction> transactions = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                transactions.add(toTransaction(purchase, transactionState, errorMessage));
            }
        }
        return transactions;
    }

    /**
     * Queries SKU details in batches of at most getMaxBatchSize() ids,
     * accumulating them into result before reporting.
     */
    private void querySkuDetails(ArrayList<String> productIds, final List<SkuDetails> result) {
        // Also reached recursively with the remaining ids, but a later batch is never empty
        // because it is only created when ids overflow the batch size.
        if (productIds.isEmpty()) {
            onProductsInfoResult(false, "Empty productsId");
            return;
        }
        // Example with 45 ids and a size of 20: this call queries ids 0–19 and keeps 25 in batch;
        // the next call queries 20 of those and keeps 5; the third queries 5, batch is empty, and
        // all 45 accumulated details are reported together. A size of zero or less disables
        // splitting.
        int maxSize = getMaxBatchSize();
        final ArrayList<String> batch = new ArrayList<>();
        if (maxSize > 0 && productIds.size() > maxSize) {
            batch.addAll(productIds.subList(maxSize, productIds.size()));
            // The caller's list is trimmed in place to the first maxSize ids, so it is this call's
            // query set; the overflow was copied into batch first.
            productIds.subList(maxSize, productIds.size()).clear();
        }
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(productIds)
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     @Nullable List<SkuDetails> details) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = billingResult.getDebugMessage();
                        Log.d(logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            if (details != null) {
                                result.addAll(details);
                            }
                            // Only the final batch reports success; an error in any batch reports
                            // failure through onProductsInfoResult, and details already gathered
                            // are dropped.
                            if (batch.isEmpty()) {
                                onSkuDetailsLoaded(result);
                            } else {
                                querySkuDetails(batch, result);
                            }
                        } else {
                            onProductsInfoResult(false, debugMessage);
                        }
                    }
                });
    }

    /**
     * Only called while billingReady is null; the runnable re-enters the original public method so
     * its readiness checks run again after setup.
     */
    private void enqueueWhenReady(Runnable runnable) {
        pendingActions.add(runnable);
    }

    private void logError(final String err) {
        Log.e(logTag, "**** Error: " + err);
    }

    // Wraps signature and original JSON of the purchase into an encoded token.
    private String buildPurchaseToken(Purchase purchase) {
        // Returns null when either part is missing or JSON building fails, leaving the transaction
        // without a token.
        if (purchase.getSignature() != null && purchase.getOriginalJson() != null) {
            try {
                JSONObject tokenJson = new JSONObject();
                tokenJson.put("Signature", purchase.getSignature());
                tokenJson.put("Payload", purchase.getOriginalJson());
                tokenJson.put("ItemType", BillingClient.SkuType.INAPP);
                // getBytes uses the platform default charset before the JSON text is passed to
                // Encoder.encode.
                return Encoder.encode(tokenJson.toString().getBytes());
            } catch (JSONException e) {
                activity.reportThrowable(e);
                e.printStackTrace();
            }
        }
        return null;
    }

    private void startBillingSetup() {
        Log.d(logTag, "initService");
        // The application context is used so the client does not hold the activity; this object is
        // registered both for purchase updates and, via startConnection, for connection state.
        billingClient = BillingClient.newBuilder(activity.getApplication())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()) {
            Log.d(logTag, "BillingClient: Start connection...");
            try {
                // The result arrives later in onBillingSetupFinished; a synchronous exception
                // instead ends setup as failed right here so queued requests are not left waiting.
                billingClient.startConnection(this);
            } catch (Exception e) {
                activity.reportThrowable(e);
                Log.e(logTag, "BillingClient: Start connection failed");
                e.printStackTrace();
                finishInit(false);
            }
        } else {
            finishInit(true);
        }
    }

    // Stores the setup result and runs the actions queued while setup was pending.
    private void finishInit(boolean success) {
        Log.d(logTag, "onInitServiceDone");
        // Captured before the assignment, so the automatic restore happens only the first time
        // setup reports, and only if it succeeded.
        boolean firstTime = billingReady == null;
        billingReady = success;

        if (firstTime && success) {
            // Runs before the queued actions, so owned purchases reach the engine and fill
            // purchasesById ahead of any queued finishTransaction.
            restoreCompletedTransactions();
        }
        // The queue is copied and emptied before any action runs, and billingReady is already
        // non-null here, so a running action takes the ready or failed branch instead of queuing
        // itself again.
        ArrayList<Runnable> actions = new ArrayList<>();
        actions.addAll(pendingActions);
        pendingActions.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }

    private void onSkuDetailsLoaded(List<SkuDetails> skuDetails) {
        ArrayList<EngineJNIPurchaseService.EngineJNIProductInfo> products = new ArrayList<>();
        for (SkuDetails skuDetail : skuDetails) {
            // Caches each detail by SKU so purchase can build a billing flow for it; later loads
            // overwrite entries with the same SKU.
            skuDetailsById.put(skuDetail.getSku(), skuDetail);
            EngineJNIPurchaseService.EngineJNIProductInfo product = new EngineJNIPurchaseService.EngineJNIProductInfo();
            product.productId = skuDetail.getSku();
            product.price = skuDetail.getPrice();
            product.title = skuDetail.getTitle();
            product.desc = skuDetail.getDescription();
            product.priceAmountMicros = skuDetail.getPriceAmountMicros();
            product.currencyCode = skuDetail.getPriceCurrencyCode();
            products.add(product);
        }
        onProductsInfoReceived(products);
    }

    private EngineJNIPurchaseService.EngineJNITransaction toTransaction(Purchase purchase, int state, String errorMessage) {
        EngineJNIPurchaseService.EngineJNITransaction transaction = new EngineJNIPurchaseService.EngineJNITransaction();
        transaction.transactionState = state;
        transaction.productId = purchase.getSku();
        transaction.transactionId = purchase.getOrderId();
        transaction.transactionTime = purchase.getPurchaseTime();
        // May be null; see buildPurchaseToken.
        transaction.purchaseToken = buildPurchaseToken(purchase);
        transaction.failReason = errorMessage;
        return transaction;
    }

    @Override
    public void finishTransaction(final String transactionId) {
        Log.d(logTag, "finishTransaction");
        // Queued calls capture transactionId and retry through this same method once setup
        // reports.
        if (billingReady == null) {
            logError("finishTransaction: Billing Setup is not completed yet, waiting for initService");
            enqueueWhenReady(new Runnable() {
                @Override
                public void run() {
                    finishTransaction(transactionId);
                }
            });
            return;
        } else if (!billingReady) {
            logError("finishTransaction: Billing Setup failed");
            return;
        }
        final Purchase purchase = purchasesById.get(transactionId);
        // An unknown id is only logged; the engine gets no callback for it.
        if (purchase == null || purchase.getPurchaseToken() == null) {
            logError("finishTransaction: Can't find transactionId = " + transactionId);
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                Log.d(logTag, "onConsumeResponse: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // On any non-OK response the entry stays cached, so a later call with the same id
                // can try again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchasesById.remove(transactionId);
                }
            }
        });
    }

    @Override
    public void restoreCompletedTransactions() {
        if (billingReady == null) {
            logError("restoreCompletedTransactions: Billing Setup is not completed yet, waiting for initService");
            enqueueWhenReady(new Runnable() {
                @Override
                public void run() {
                    restoreCompletedTransactions();
                }
            });
            return;
        } else if (!billingReady) {
            logError("restoreCompletedTransactions: Billing Setup failed");
            // Unlike the queued case, a failed setup is reported to the engine.
            onRestoreResult(false, "restoreCompletedTransactions: Billing Setup failed");
            return;
        }
        Purchase.PurchasesResult purchases;
        try {
            // Synchronous query of the purchases the store still holds; an exception ends the
            // restore with no result sent to the engine.
            purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        } catch (Exception e) {
            activity.reportThrowable(e);
            Log.e(logTag, "restoreCompletedTransactions: queryPurchases failed");
            e.printStackTrace();
            return;
        }
        // Both null cases still report an empty transaction list, so the engine always gets a
        // reply on this path.
        if (purchases == null) {
            Log.i(logTag, "queryPurchases: null result");
            List<Purchase> purchaseList = null;
            onTransactionsUpdated(toTransactions(purchaseList, 4, ""));
        } else if (purchases.getPurchasesList() == null) {
            Log.i(logTag, "queryPurchases: null purchase list");
            List<Purchase> purchaseList = null;
            onTransactionsUpdated(toTransactions(purchaseList, 4, ""));
        } else {
            Log.i(logTag, "queryPurchases: purchases = " + purchases.getPurchasesList().size());
            for (Purchase purchase : purchases.getPurchasesList()) {
                // Caching by order id lets the engine later finish any restored purchase.
                purchasesById.put(purchase.getOrderId(), purchase);
            }
            // Restored purchases are all sent with state 4, while new purchases from
            // onPurchasesUpdated use state 0.
            onTransactionsUpdated(toTransactions(purchases.getPurchasesList(), 4, ""));
        }
    }

    @Override
    public void purchase(final String productId) {
        if (billingReady == null) {
            logError("purchase: Billing Setup is not completed yet, waiting for initService");
            enqueueWhenReady(new Runnable() {
                @Override
                public void run() {
                    purchase(productId);
                }
            });
        } else if (!billingReady) {
            logError("purchase: Billing Setup failed");
            onPurchaseFailed(productId, "purchase: Billing Setup failed");
        } else {
            SkuDetails details = skuDetailsById.get(productId);
            // Fails when details were never loaded for this id, for example when getProductsInfo
            // was not called or did not include it.
            if (details == null) {
                logError("purchase: Can't find productID = " + productId);
                onPurchaseFailed(productId, "purchase: Invalid productId = " + productId);
            } else {
                // A second purchase overwrites the pending product after logging, so later
                // callbacks name only the most recent product.
                if (pendingProductId != null) {
                    logError("purchase: Another purchase in progress = " + pendingProductId);
                }
                pendingProductId = productId;
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                BillingResult responseCode;
                try {
                    responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
                } catch (Exception e) {
                    activity.reportThrowable(e);
                    Log.e(logTag, "purchase: launchBillingFlow failed");
                    e.printStackTrace();
                    return;
                }
                // The returned code is only logged; success, cancel or error reaches the engine
                // through onPurchasesUpdated.
                Log.d(logTag, "launchBillingFlow: BillingResponse " + responseCode.getResponseCode() + " " + responseCode.getDebugMessage());
            }
        }
    }

    @Override
    public void getProductsInfo(final ArrayList<String> productIds) {
        if (billingReady == null) {
            logError("getProductsInfo: Billing Setup is not completed yet, waiting for initService");
            enqueueWhenReady(new Runnable() {
                @Override
                public void run() {
                    getProductsInfo(productIds);
                }
            });
            return;
        } else if (!billingReady) {
            logError("getProductsInfo: Billing Setup failed");
            onProductsInfoResult(false, "Billing Setup failed");
            return;
        }
        // A fresh accumulator is passed for each request; the productIds list may be shortened by
        // batching.
        querySkuDetails(productIds, new ArrayList<SkuDetails>());
    }

    @Override
    public void destroy() throws Exception {
        // Base cleanup runs first; the client itself is closed later on the UI thread, where it
        // was created.
        super.destroy();
        Log.d(logTag, "done");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(logTag, "endConnection");
                // Set before endConnection so any later request takes the failure branch instead
                // of using the closed client or being queued.
                billingReady = false;
                try {
                    billingClient.endConnection();
                } catch (Exception e) {
                    activity.reportThrowable(e);
                    Log.e(logTag, "done: endConnection failed");
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(logTag, "onBillingServiceDisconnected mInitServiceDone = " + billingReady);
        // Afterwards, public requests report failure rather than queue, because only a null value
        // queues.
        billingReady = false;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        Log.d(logTag, "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
        // On success, finishInit does the first-time restore and drains the queue; on failure, the
        // engine is also told through onInitResult.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            finishInit(true);
        } else {
            finishInit(false);
            onInitResult(false);
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> purchases) {
        // The activity is informed of every update, whatever the readiness state, before this
        // service processes it.
        activity.dispatchPurchasesUpdated(billingResult, purchases);
        String productId = pendingProductId;
        // Cleared before any branch so each update ends the pending flow, including the
        // unavailable-service path.
        pendingProductId = null;
        if (billingReady != null && billingReady) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(logTag, "onPurchasesUpdated: " + getResponseCodeName(responseCode) + " " + debugMessage);
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            purchasesById.put(purchase.getOrderId(), purchase);
                        }
                    }
                    // Purchases are cached before being sent so the engine can consume them
                    // through finishTransaction; a null list sends an empty update.
                    onTransactionsUpdated(toTransactions(purchases, 0, ""));
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    EngineJNIPurchaseService.EngineJNITransaction transaction = new EngineJNIPurchaseService.EngineJNITransaction();
                    transaction.productId = productId;
                    // The cancel transaction carries only the product id and state 3; no order id
                    // or token exists for it.
                    transaction.transactionState = 3;
                    onTransactionUpdated(transaction);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // Instead of a failure, owned purchases are re-read and reported with state 4,
                    // which also refreshes purchasesById.
                    restoreCompletedTransactions();
                    break;
                default:
                    logError("onPurchasesUpdated: Error");
                    EngineJNIPurchaseService.EngineJNITransaction failedTransaction = new EngineJNIPurchaseService.EngineJNITransaction();
                    failedTransaction.productId = productId;
                    failedTransaction.transactionState = 1;
                    // The readable code name becomes the fail reason, for example
                    // ITEM_UNAVAILABLE, or Unknown for unlisted codes.
                    failedTransaction.failReason = getResponseCodeName(responseCode);
                    onTransactionUpdated(failedTransaction);
                    break;
            }
        } else {
            Log.wtf(logTag, "onPurchasesUpdated: " + billingReady);
            // Reached when setup failed, the service disconnected or the service was destroyed, or
            // when an update arrives before setup reported.
            onPurchaseFailed(productId, "Service unavailable");
        }
    }

    /**
     * Gives readable names for logs and engine fail reasons; any code not listed maps to Unknown.
     */
    private String getResponseCodeName(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            default:
                return "Unknown";
        }
    }

    /**
     * Upper bound on SKU ids per query in querySkuDetails; it is protected, so subclasses can
     * change it, and a value of zero or less sends all ids in one query.
     */
    protected int getMaxBatchSize() {
        return 20;
    }
}
