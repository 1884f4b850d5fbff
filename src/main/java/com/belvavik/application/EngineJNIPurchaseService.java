/*
 * Exposes a PurchaseStore to native code for in-app purchases. Each request method passes a
 * runnable to EngineUtils.runOnMainThreadSafely, together with a message string naming the method.
 * Results travel to native through the static native methods, which take a handle and lists of
 * EngineJNIProductInfo or EngineJNITransaction records. done instead closes the store directly on
 * the calling thread. storeType is fixed at construction, and getStoreType returns it unchanged.
 */
package com.belvavik.application;

import android.util.Log;

import java.util.ArrayList;

import engine.jni.annotation.NativeBinding;

@NativeBinding
public class EngineJNIPurchaseService {
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;

    private EngineJNIActivity activity;
    private PurchaseStore purchaser;
    private int storeType;

    public EngineJNIPurchaseService(EngineJNIActivity activity, PurchaseStore purchaser, int storeType) {
        this.activity = activity;
        this.purchaser = purchaser;
        this.storeType = storeType;
    }

    /**
     * A plain record of one product's store listing; native reads its public fields.
     */
    @NativeBinding
    public static class EngineJNIProductInfo {
        @NativeBinding
        public String productId;

        @NativeBinding
        public String currencyCode;

        @NativeBinding
        public String desc;

        @NativeBinding
        public String price;

        @NativeBinding
        public long priceAmountMicros;

        @NativeBinding
        public String title;
    }

    @NativeBinding
    public static class EngineJNITransaction {
        /**
         * Values for transactionState.
         */
        public static final int STATE_UNKNOWN = 0;
        public static final int STATE_PURCHASING = 1;
        public static final int STATE_PURCHASED = 2;
        public static final int STATE_FAILED = 3;
        public static final int STATE_RESTORED = 4;

        @NativeBinding
        public String productId;
        @NativeBinding
        public int transactionState;
        @NativeBinding
        public String transactionId;
        @NativeBinding
        public long transactionTime;
        @NativeBinding
        public String purchaseToken;
        @NativeBinding
        public String failReason;
    }

    /**
     * Entry points into native code. Each takes the native handle that identifies the receiving
     * object.
     */
    public static native void setCanMakePayments(long nativeHandle, boolean canMakePayments);
    public static native void productsInfo(long nativeHandle, ArrayList<EngineJNIProductInfo> p);
    public static native void processTransactions(long nativeHandle, ArrayList<EngineJNITransaction> tr);
    public static native void getProductsInfoFailed(long nativeHandle, boolean networkError, String text);
    public static native void restoreCompletedTransactionsFailed(long nativeHandle, boolean networkError, String text);

    @NativeBinding
    public void done() throws Exception {
        // Runs synchronously on the caller's thread, unlike the other requests, so an exception
        // from close reaches the native caller directly.
        purchaser.close();
    }

    @NativeBinding
    public void finishTransaction(final String transactionId) throws Exception {
        // The id is captured as final so the runnable can use it when it runs.
        EngineUtils.runOnMainThreadSafely(activity, "EngineJNIPurchaseService::finishTransaction() exception", new EngineUtils.ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                purchaser.finishTransaction(transactionId);
            }
        });
    }

    @NativeBinding
    public void getProductsInfo(Object p) throws Exception {
        // Native passes an untyped Object. A non-ArrayList throws ClassCastException here, on the
        // calling thread, before anything is scheduled.
        @SuppressWarnings("unchecked")
        final ArrayList<String> products = (ArrayList<String>) p;
        // The count is logged on the calling thread before the store call is handed to
        // runOnMainThreadSafely.
        Log.i("EngineJNIPurchaseService", "getProductsInfo, numProducts = " + products.size());

        EngineUtils.runOnMainThreadSafely(activity, "EngineJNIPurchaseService::getProductsInfo() exception", new EngineUtils.ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                purchaser.getProductsInfo(products);
            }
        });
    }

    @NativeBinding
    public int getStoreType() {
        // Set once in the constructor and never changed.
        return storeType;
    }

    @NativeBinding
    public void purchase(final String productId) throws Exception {
        EngineUtils.runOnMainThreadSafely(activity, "EngineJNIPurchaseService::purchase() exception", new EngineUtils.ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                // The outcome is not returned here; it reaches native later through
                // processTransactions or the other native callbacks.
                purchaser.purchase(productId);
            }
        });
    }

    @NativeBinding
    public void restoreCompletedTransactions() throws Exception {
        EngineUtils.runOnMainThreadSafely(activity, "EngineJNIPurchaseService::restoreCompletedTransactions() exception", new EngineUtils.ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                // Failures are reported to native through restoreCompletedTransactionsFailed, not
                // by this method's return.
                purchaser.restoreCompletedTransactions();
            }
        });
    }
}
