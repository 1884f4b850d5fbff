/*
 * Relays a store's results to the native purchase service on the engine thread. Each on... method
 * wraps its JNI call in an EngineCall and posts it through toEngine. The handle is read when the
 * call runs, not when it is posted, so a destroy that lands in between drops the call. A single
 * transaction and a purchase failure both go through onTransactionsUpdated as one-element lists.
 * For products and restores only a failure is forwarded here; successes arrive through the list
 * callbacks. Subclasses call these from their store callbacks, and close and destroy only zero the
 * handle.
 */
package app.billing.engine;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.PurchaseStore;

import java.util.ArrayList;

/**
 * Base of the stores. Results are passed to the engine on the engine thread, and are dropped once
 * destroy has cleared the handle, including results already queued.
 */
public abstract class EnginePurchaseBase implements PurchaseStore {
    protected final EngineJNIActivity activity;
    /**
     * Volatile so the zero written by destroy on another thread is seen by the engine thread's
     * read in toEngine; 0 means destroyed.
     */
    private volatile long nativeHandle;

    public EnginePurchaseBase(EngineJNIActivity activity, long nativeHandle) {
        this.activity = activity;
        this.nativeHandle = nativeHandle;
    }

    /**
     * Holds one JNI call that needs the live handle; the handle is passed in at run time rather
     * than captured, so the call never sees a value read before destroy.
     */
    private abstract static class EngineCall {
        abstract void run(long handle);
    }

    private void toEngine(final EngineCall call) {
        activity.runOnEngineThread(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so the check and the call use the same value even if
                // destroy runs meanwhile.
                long handle = nativeHandle;
                if (handle != 0) {
                    call.run(handle);
                }
            }
        });
    }

    @Override
    public void close() throws Exception {
        destroy();
    }

    /**
     * Only zeroes the handle, so calls already queued still run on the engine thread but skip
     * their JNI call; calling it again changes nothing.
     */
    public void destroy() throws Exception {
        nativeHandle = 0;
    }

    protected void onInitResult(final boolean ok) {
        toEngine(new EngineCall() {
            @Override
            void run(long handle) {
                EngineJNIPurchaseService.setCanMakePayments(handle, ok);
            }
        });
    }

    protected void onProductsInfoReceived(final ArrayList<EngineJNIPurchaseService.EngineJNIProductInfo> products) {
        toEngine(new EngineCall() {
            @Override
            void run(long handle) {
                EngineJNIPurchaseService.productsInfo(handle, products);
            }
        });
    }

    /**
     * Only a failure reaches the engine; products come through onProductsInfoReceived.
     */
    protected void onProductsInfoResult(boolean ok, final String message) {
        if (!ok) {
            toEngine(new EngineCall() {
                @Override
                void run(long handle) {
                    EngineJNIPurchaseService.getProductsInfoFailed(handle, false, message);
                }
            });
        }
    }

    protected void onTransactionsUpdated(final ArrayList<EngineJNIPurchaseService.EngineJNITransaction> transactions) {
        toEngine(new EngineCall() {
            @Override
            void run(long handle) {
                EngineJNIPurchaseService.processTransactions(handle, transactions);
            }
        });
    }

    /**
     * Wraps the transaction in a new list so the engine gets the same processTransactions call as
     * for a batch.
     */
    protected void onTransactionUpdated(EngineJNIPurchaseService.EngineJNITransaction transaction) {
        ArrayList<EngineJNIPurchaseService.EngineJNITransaction> transactions = new ArrayList<>();
        transactions.add(transaction);
        onTransactionsUpdated(transactions);
    }

    /**
     * Reported like the stores' other failed transactions: state 1, with the message as the
     * reason.
     */
    protected void onPurchaseFailed(String productId, String message) {
        // Only productId, state and failReason are set; every other field keeps its default.
        EngineJNIPurchaseService.EngineJNITransaction transaction = new EngineJNIPurchaseService.EngineJNITransaction();
        transaction.productId = productId;
        transaction.transactionState = 1;
        transaction.failReason = message;
        onTransactionUpdated(transaction);
    }

    /**
     * Only a failure reaches the engine; restored purchases come through onTransactionsUpdated.
     */
    protected void onRestoreResult(boolean ok, final String message) {
        if (!ok) {
            toEngine(new EngineCall() {
                @Override
                void run(long handle) {
                    EngineJNIPurchaseService.restoreCompletedTransactionsFailed(handle, false, message);
                }
            });
        }
    }
}
