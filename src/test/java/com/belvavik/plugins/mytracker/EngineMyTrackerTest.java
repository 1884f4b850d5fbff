/*
 * Checks that EngineMyTracker starts MyTracker with the manifest SDK key and the activity, and
 * forwards its event and user-id calls. It also checks that billing updates and activity results
 * are relayed from the activity until done(). Events are recorded as lists of kind and arguments,
 * purchase updates as a response code plus purchase list, and activity results as a request code
 * plus intent.
 */
package com.belvavik.plugins.mytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.belvavik.application.EngineJNIActivity;
import com.my.tracker.MyTracker;

import engine.standin.EngineHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineMyTrackerTest {
    @Test
    public void tracksAndRelaysUntilDone() throws Exception {
        EngineJNIActivity activity = EngineHost.start();
        EngineMyTracker plugin = new EngineMyTracker(activity, 3);
        EngineHost.idleUntilEngineWaits();
        assertEquals("YOUR_MYTRACKER_SDK_KEY", MyTracker.getSdkKey());
        assertSame(activity, MyTracker.getLaunchedActivity());

        HashMap<String, String> data = new HashMap<>(Collections.singletonMap("from", "mail"));
        plugin.customEvent("bonus", data);
        plugin.inviteEvent(data);
        plugin.levelEvent(4, data);
        plugin.loginEvent("ann");
        plugin.registrationEvent("user-1");
        plugin.setCustomUserId("custom-1");
        Intent result = new Intent();
        // BillingResult(7, "canceled") must arrive as [7, null]: the response code together with
        // the null purchase list.
        activity.dispatchPurchasesUpdated(new BillingResult(7, "canceled"), null);
        // Only the request code 11 and the intent are relayed; the result code 0 does not appear
        // in the recorded pair.
        shadowOf(activity).callOnActivityResult(11, 0, result);
        EngineHost.idleUntilEngineWaits();
        assertEquals("[[custom, bonus, {from=mail}], [invite, {from=mail}], [level, 4, {from=mail}], [login, ann], [registration, user-1]]",
                MyTracker.getEvents().toString());
        assertEquals("custom-1", MyTracker.getTrackerParams().getCustomUserId());
        assertEquals(Collections.singletonList(Arrays.asList(7, null)), MyTracker.getPurchaseUpdates());
        assertEquals(Collections.singletonList(Arrays.asList(11, result)), MyTracker.getActivityResults());

        plugin.done();
        EngineHost.idleUntilEngineWaits();
        // After done(), a second billing update is not relayed, so the count stays at one.
        activity.dispatchPurchasesUpdated(new BillingResult(0, ""), null);
        EngineHost.idleUntilEngineWaits();
        assertEquals(1, MyTracker.getPurchaseUpdates().size());
    }
}
