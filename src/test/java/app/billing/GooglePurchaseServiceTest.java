/*
 * Checks how EngineJNIPurchaseService reports store results to the engine: product lookups,
 * purchases, restores, setup failures and shutdown. Each test starts from a new activity from
 * EngineHost.start and a reset PlayStore, whose catalogue, owned and paid purchases, failures and
 * connections the test sets. Work runs asynchronously, so each step is followed by
 * EngineHost.idleUntilEngineWaits before the calls recorded in EngineJournal are read by name and
 * argument index. The service helper finishes setup and product loading, then clears the journal
 * so the assertions see only later calls.
 */
package app.billing;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.EngineJNIPurchaseService.EngineJNITransaction;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseServiceTest {
    /**
     * Prefix of the journal names this class reads, for example J + processTransactions.
     */
    private static final String J = "EngineJNIPurchaseService.";
    private EngineJNIActivity activity;

    @Before
    public void start() throws Exception {
        activity = EngineHost.start();
        PlayStore.reset();
    }

    private static ArrayList<String> ids(String... ids) {
        // Returns a new mutable ArrayList, the type getProductsInfo takes. With no arguments it
        // gives the empty list used for the failure case.
        return new ArrayList<>(Arrays.asList(ids));
    }

    private static Purchase purchase(String sku, String order) throws Exception {
        // Builds purchase JSON whose token is tok- plus the order id and whose signature is sig.
        // For example, purchase("gem", "GPA.1") has the token tok-GPA.1, which finishTransaction
        // later consumes.
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"" + order + "\",\"purchaseToken\":\"tok-" + order + "\"}", "sig");
    }

    /** A service for type 7 whose setup has finished, with these products in the catalogue and loaded. */
    private EngineJNIPurchaseService service(String... skus) throws Exception {
        for (String sku : skus) {
            // Each product goes into the store catalogue before the service exists, so the lookup
            // below can find it.
            PlayStore.addProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"price\":\"1 EUR\"}"));
        }
        EngineJNIPurchaseService service = activity.createPurchaseService(42L, 7, new HashMap<String, String>());
        // Lets billing setup finish before any query.
        EngineHost.idleUntilEngineWaits();
        // With no skus no lookup runs, as in productsInfo and setup, which add their products
        // themselves.
        if (skus.length > 0) {
            service.getProductsInfo(ids(skus));
            EngineHost.idleUntilEngineWaits();
        }
        // Drops the setup and loading calls so each test counts only its own.
        EngineJournal.clear();
        return service;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<EngineJNITransaction> transactions() {
        // The transaction list is the second argument of the latest processTransactions call, so
        // each read sees only the newest report.
        return (ArrayList<EngineJNITransaction>) EngineJournal.last(J + "processTransactions").args[1];
    }

    private static Object lastArg(String name, int i) {
        return EngineJournal.last(J + name).args[i];
    }

    @Test
    public void storeTypes() throws Exception {
        // Each accepted type comes back unchanged from getStoreType.
        for (int type : new int[]{5, 6, 7, 9, 10}) {
            assertEquals(type, activity.createPurchaseService(1L, type, new HashMap<String, String>()).getStoreType());
        }
        try {
            activity.createPurchaseService(1L, 8, new HashMap<String, String>());
            // fail() throws an AssertionError, which is not an Exception, so the catch below
            // cannot hide a missing failure for type 8.
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void productsInfo() throws Exception {
        EngineJNIPurchaseService service = service();
        ArrayList<String> ids = new ArrayList<>();
        // Puts 45 products both in the catalogue and in the request.
        for (int i = 0; i < 45; i++) {
            ids.add("p" + i);
            PlayStore.addProduct(new SkuDetails("{\"productId\":\"p" + i + "\"}"));
        }
        service.getProductsInfo(ids);
        EngineHost.idleUntilEngineWaits();
        // The lookup is split into store queries of at most 20 ids, so 45 gives 20, 20 and 5. The
        // engine still gets one productsInfo call with all 45 results.
        assertEquals(Arrays.asList(20, 20, 5), Arrays.asList(PlayStore.queries.get(0).size(), PlayStore.queries.get(1).size(), PlayStore.queries.get(2).size()));
        assertEquals(1, EngineJournal.count(J + "productsInfo"));
        assertEquals(42L, lastArg("productsInfo", 0));
        assertEquals(45, ((List<?>) lastArg("productsInfo", 1)).size());

        // An empty request reports the failure, with its message as the third argument.
        service.getProductsInfo(ids());
        EngineHost.idleUntilEngineWaits();
        assertEquals("Empty productsId", lastArg("getProductsInfoFailed", 2));
        // Store queries now fail and the store's message is passed on. The productsInfo count
        // stays at 1 because a failed lookup reports only the failure.
        PlayStore.failQueries(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "offline");
        service.getProductsInfo(ids("p1"));
        EngineHost.idleUntilEngineWaits();
        assertEquals("offline", lastArg("getProductsInfoFailed", 2));
        assertEquals(1, EngineJournal.count(J + "productsInfo"));
    }

    @Test
    public void purchase() throws Exception {
        EngineJNIPurchaseService service = service("gem");
        // A product that was never loaded still yields a transaction, with state 1.
        service.purchase("nope");
        EngineHost.idleUntilEngineWaits();
        assertEquals("nope", transactions().get(0).productId);
        assertEquals(1, transactions().get(0).transactionState);

        // A loaded product with no payment set up in the store yields state 3.
        service.purchase("gem");
        EngineHost.idleUntilEngineWaits();
        assertEquals("gem", transactions().get(0).productId);
        assertEquals(3, transactions().get(0).transactionState);

        // A later query of another product keeps the ones loaded before.
        PlayStore.addProduct(new SkuDetails("{\"productId\":\"gold\"}"));
        service.getProductsInfo(ids("gold"));
        EngineHost.idleUntilEngineWaits();
        Purchase paid = purchase("gem", "GPA.1");
        // After PlayStore.pay with this purchase, buying gem reports state 0 and uses the order id
        // as the transaction id.
        PlayStore.pay(paid);
        service.purchase("gem");
        EngineHost.idleUntilEngineWaits();
        EngineJNITransaction t = transactions().get(0);
        assertEquals(0, t.transactionState);
        assertEquals("GPA.1", t.transactionId);
        // The purchase token is Base64 of a JSON object that holds the purchase's original JSON
        // under Payload and its signature under Signature.
        JSONObject token = new JSONObject(new String(Base64.decode(t.purchaseToken, Base64.DEFAULT)));
        assertEquals(paid.getOriginalJson(), token.getString("Payload"));
        assertEquals("sig", token.getString("Signature"));

        // Finishing by transaction id consumes the purchase by its token, tok-GPA.1.
        service.finishTransaction("GPA.1");
        EngineHost.idleUntilEngineWaits();
        assertEquals(Arrays.asList("tok-GPA.1"), PlayStore.consumed);
    }

    @Test
    public void restore() throws Exception {
        // The purchase is owned before the service is created.
        PlayStore.own(purchase("gem", "GPA.2"));
        EngineJNIPurchaseService service = service("gem");
        service.restoreCompletedTransactions();
        EngineHost.idleUntilEngineWaits();
        assertEquals("GPA.2", transactions().get(0).transactionId);
        // Restored purchases arrive with state 4 and their order id.
        assertEquals(4, transactions().get(0).transactionState);

        EngineJournal.clear();
        // Buying a product that is already owned reports the owned purchase GPA.2, also with state
        // 4.
        service.purchase("gem");
        EngineHost.idleUntilEngineWaits();
        assertEquals("GPA.2", transactions().get(0).transactionId);
        assertEquals(4, transactions().get(0).transactionState);
    }

    @Test
    public void setup() throws Exception {
        PlayStore.addProduct(new SkuDetails("{\"productId\":\"gem\"}"));
        EngineJNIPurchaseService service = activity.createPurchaseService(42L, 7, new HashMap<String, String>());
        // Asked before setup has finished.
        service.getProductsInfo(ids("gem"));
        // No store query has been made yet, because the request waits for setup. After idling, the
        // engine gets one productsInfo call.
        assertTrue(PlayStore.queries.isEmpty());
        EngineHost.idleUntilEngineWaits();
        assertEquals(1, EngineJournal.count(J + "productsInfo"));

        // After a disconnect the request does not reach the store, since the query list still
        // holds only the earlier query, and the engine gets Billing Setup failed.
        PlayStore.disconnect();
        service.getProductsInfo(ids("gem"));
        assertEquals(1, PlayStore.queries.size());
        EngineHost.idleUntilEngineWaits();
        assertEquals("Billing Setup failed", lastArg("getProductsInfoFailed", 2));

        // With setup failing, the new service reports false to setCanMakePayments, restore reports
        // one failure, and purchase reports state 1.
        PlayStore.failSetup(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        service = activity.createPurchaseService(42L, 7, new HashMap<String, String>());
        EngineHost.idleUntilEngineWaits();
        assertEquals(false, lastArg("setCanMakePayments", 1));
        service.restoreCompletedTransactions();
        service.purchase("gem");
        EngineHost.idleUntilEngineWaits();
        assertEquals(1, EngineJournal.count(J + "restoreCompletedTransactionsFailed"));
        assertEquals(1, transactions().get(0).transactionState);

        // Setup succeeds again for the next service.
        PlayStore.failSetup(BillingClient.BillingResponseCode.OK);
        service = service();
        // One connection is open once setup is done.
        assertEquals(1, PlayStore.connections());
        service.getProductsInfo(ids("gem"));
        // done closes the connection. Neither the request made just before it nor the one after
        // reaches the engine, so the journal stays empty.
        service.done();
        service.getProductsInfo(ids("gem"));
        EngineHost.idleUntilEngineWaits();
        assertEquals(0, PlayStore.connections());
        assertTrue(EngineJournal.calls().toString(), EngineJournal.calls().isEmpty());
    }

    @Test
    public void purchaseListeners() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        // An activity-level listener that records the response code of every purchase update
        // passed on.
        activity.addPurchaseListener(new EngineJNIActivity.PurchaseListener() {
            @Override
            public void onPurchaseActivityResult(int requestCode, android.content.Intent data) {
            }

            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                codes.add(result.getResponseCode());
            }
        });
        EngineJNIPurchaseService service = service("gem");
        service.purchase("gem");
        EngineHost.idleUntilEngineWaits();
        PlayStore.own(purchase("gem", "GPA.3"));
        service.purchase("gem");
        EngineHost.idleUntilEngineWaits();
        // One code comes from buying gem with no payment set up, and the other from buying it once
        // gem is owned.
        assertEquals(Arrays.asList(1, 7), codes);
    }
}
