/*
 * Checks that EngineFirebaseAnalytics turns its three logging calls into analytics events with the
 * expected names and parameter bundles. An interceptor on AppMeasurementSdk records each event as
 * its name followed by the bundle text, and the test polls until three events arrive.
 */
package com.belvavik.plugins.firebase.analytics;

import static org.junit.Assert.assertEquals;

import com.belvavik.application.EngineJNIActivity;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import engine.standin.EngineHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineFirebaseAnalyticsTest {
    @Test
    public void eventsReachAnalytics() throws Exception {
        EngineJNIActivity activity = EngineHost.start();
        // The list is synchronized because the interceptor adds to it from another thread while
        // the test thread reads its size.
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        AppMeasurementSdk.getInstance(activity).setEventInterceptor((origin, name, params, time) -> events.add(name + params));
        EngineFirebaseAnalytics plugin = new EngineFirebaseAnalytics(activity, 1);
        ArrayList<String> attributes = new ArrayList<>(Arrays.asList("screen", "shop"));
        plugin.logEvent("shop_open", attributes, new HashMap<>(Collections.singletonMap("coins", 5L)));
        plugin.logBeginCheckoutEvent(1.5, "gold", "EUR", attributes);
        plugin.logViewItemEvent(2.5, "gems", "USD", new ArrayList<>());
        // Analytics calls the interceptor on its worker.
        for (int i = 0; i < 100 && events.size() < 3; i++) {
            // Runs up to 100 rounds of 50 ms, about five seconds in all, before the assertion
            // reports whatever has arrived.
            EngineHost.idleUntilEngineWaits();
            Thread.sleep(50);
        }
        // Attribute pairs and numeric parameters are merged into one bundle. The checkout and
        // view-item calls add an items list holding one product_id bundle, plus value and
        // currency; the empty attribute list adds nothing.
        assertEquals(Arrays.asList(
                "shop_openBundle[{screen=shop, coins=5}]",
                "begin_checkoutBundle[{screen=shop, items=[Bundle[{product_id=gold}]], value=1.5, currency=EUR}]",
                "view_itemBundle[{items=[Bundle[{product_id=gems}]], value=2.5, currency=USD}]"), events);
    }
}
