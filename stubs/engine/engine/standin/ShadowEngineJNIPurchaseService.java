// Engine stand-in: records the native calls of EngineJNIPurchaseService in the EngineJournal.
package engine.standin;

import java.util.ArrayList;

import com.belvavik.application.EngineJNIPurchaseService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineJNIPurchaseService.class)
public class ShadowEngineJNIPurchaseService {
    @Implementation
    protected static void setCanMakePayments(long nativeHandle, boolean canMakePayments) {
        EngineJournal.record("EngineJNIPurchaseService.setCanMakePayments", nativeHandle, canMakePayments);
    }

    @Implementation
    protected static void productsInfo(long nativeHandle, ArrayList<EngineJNIPurchaseService.EngineJNIProductInfo> products) {
        EngineJournal.record("EngineJNIPurchaseService.productsInfo", nativeHandle, products);
    }

    @Implementation
    protected static void processTransactions(long nativeHandle, ArrayList<EngineJNIPurchaseService.EngineJNITransaction> transactions) {
        EngineJournal.record("EngineJNIPurchaseService.processTransactions", nativeHandle, transactions);
    }

    @Implementation
    protected static void getProductsInfoFailed(long nativeHandle, boolean networkError, String text) {
        EngineJournal.record("EngineJNIPurchaseService.getProductsInfoFailed", nativeHandle, networkError, text);
    }

    @Implementation
    protected static void restoreCompletedTransactionsFailed(long nativeHandle, boolean networkError, String text) {
        EngineJournal.record("EngineJNIPurchaseService.restoreCompletedTransactionsFailed", nativeHandle, networkError, text);
    }
}
