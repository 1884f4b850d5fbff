/*
 * The operations EngineJNIPurchaseService calls on a store; each may throw a checked Exception,
 * and close ends the store's use.
 */
package com.belvavik.application;

import java.util.ArrayList;

/**
 * A store behind EngineJNIPurchaseService. Every call but close runs on the main thread.
 */
public interface PurchaseStore {
    void close() throws Exception;

    void finishTransaction(String transactionId) throws Exception;

    void getProductsInfo(ArrayList<String> productIds) throws Exception;

    void purchase(String productId) throws Exception;

    void restoreCompletedTransactions() throws Exception;
}
