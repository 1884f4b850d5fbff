/*
 * Drives EngineAppsFlyer end to end. Construction starts the AppsFlyer library with the manifest
 * dev key, and conversion and attribution callbacks are relayed to the engine journal. Setters and
 * events reach the library, and done() stops relaying and unregisters the plug-in's lifecycle
 * listener. The journal is cleared first so only this plug-in's calls are counted.
 */
package com.belvavik.plugins.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.plugins.Plugins;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineAppsFlyerTest {
    @Test
    public void startsWithManifestKeyAndReportsUntilDone() throws Exception {
        EngineJNIActivity activity = EngineHost.start();
        EngineJournal.clear();
        // Reads the activity's private listener list by reflection so the test can check that
        // done() puts its size back.
        Field field = EngineJNIActivity.class.getDeclaredField("lifecycleListeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(activity);
        int listenersBefore = listeners.size();
        EngineAppsFlyer plugin = new EngineAppsFlyer(activity, 7);
        EngineHost.idleUntilEngineWaits();
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        AppsFlyerConversionListener listener = lib.getConversionListener();
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("is_first_launch", true);
        conversion.put("campaign", null);
        // Success callbacks report an empty error string along with the data, and failure
        // callbacks report the message with an empty map, so these four calls give four journal
        // entries in call order.
        listener.onConversionDataSuccess(conversion);
        listener.onConversionDataFail("offline");
        listener.onAppOpenAttribution(Collections.singletonMap("link", "game://shop"));
        listener.onAttributionFailure("bad link");
        EngineHost.idleUntilEngineWaits();
        assertEquals(Arrays.asList(
                "onInstallData[7, , {campaign=null, is_first_launch=true}]",
                "onInstallData[7, offline, {}]",
                "onDeepLinkData[7, , {link=game://shop}]",
                "onDeepLinkData[7, bad link, {}]"), Plugins.journal("EngineAppsFlyer"));

        // Event values come as a flat key, value, key, value list; "item", "sword", "level", "5"
        // becomes the map {item=sword, level=5}, with the values kept as strings.
        plugin.logEvent("buy", new ArrayList<>(Arrays.asList("item", "sword", "level", "5")));
        plugin.setCurrencyCode("EUR");
        plugin.setCustomerId("p1");
        plugin.updateServerUninstallToken("t1");
        EngineHost.idleUntilEngineWaits();
        assertEquals("[buy={item=sword, level=5}]", lib.getEvents().toString());
        assertEquals(Arrays.asList("YOUR_APPSFLYER_DEV_KEY", "YOUR_APPSFLYER_DEV_KEY", "EUR", "p1", "t1"), Arrays.asList(lib.getInitKey(), lib.getStartKey(),
                lib.getCurrencyCode(), lib.getCustomerUserId(), lib.getUninstallToken()));

        plugin.done();
        // The listener captured earlier is still called after done(), but these late callbacks
        // must not add to the journal, which stays at four entries.
        listener.onConversionDataFail("late");
        listener.onAttributionFailure("late");
        EngineHost.idleUntilEngineWaits();
        assertEquals(4, Plugins.journal("EngineAppsFlyer").size());
        assertEquals(listenersBefore, listeners.size());
        Plugins.metaData(activity).remove("APPSFLYER_DEV_KEY");
        // Without APPSFLYER_DEV_KEY in the meta-data, the constructor has to throw.
        assertThrows(Exception.class, () -> new EngineAppsFlyer(activity, 8));
    }
}
