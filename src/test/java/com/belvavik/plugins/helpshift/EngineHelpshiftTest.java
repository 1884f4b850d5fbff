/*
 * Exercises EngineHelpshift and checks the results through b and m. Before every test the engine
 * journal is cleared and a plug-in with id 9 is built; after every test it is closed. The tests
 * cover install credentials taken from the manifest, user login and logout, unread counts, the FAQ
 * and conversation screens, remote-message routing through the static handler chain, and that
 * done() cuts every path back to the engine. Because @After calls done() again, a second done() on
 * the same instance must not throw.
 */
package com.belvavik.plugins.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static engine.standin.EngineHost.idleUntilEngineWaits;

import android.os.Bundle;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineMessagingService;
import com.belvavik.plugins.Plugins;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.support.j;
import com.helpshift.support.m;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import f.e.b;
import f.e.e_2;
import f.e.f_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineHelpshiftTest {
    private EngineJNIActivity activity;
    private Bundle metaData;
    private EngineHelpshift plugin;

    @Before
    public void create() throws Exception {
        activity = EngineHost.start();
        EngineJournal.clear();
        metaData = Plugins.metaData(activity);
        plugin = new EngineHelpshift(activity, 9);
        idleUntilEngineWaits();
    }

    @After
    public void done() throws Exception {
        plugin.done();
        idleUntilEngineWaits();
    }

    @Test
    public void installsWithManifestCredentials() throws Exception {
        // The app's icon must be used for both the small and the large notification icon.
        int icon = activity.getApplicationInfo().icon;
        f_2 config = b.getInstallConfig();
        assertEquals(Arrays.asList("YOUR_HELPSHIFT_API_KEY", "YOUR_HELPSHIFT_DOMAIN_NAME", "YOUR_HELPSHIFT_APP_ID", icon, icon),
                Arrays.asList(b.getApiKey(), b.getDomainName(), b.getAppId(), config.getNotificationIcon(), config.getLargeNotificationIcon()));

        // A missing HELPSHIFT_APP_ID key makes the constructor throw, while an empty value is
        // accepted.
        metaData.remove("HELPSHIFT_APP_ID");
        assertThrows(Exception.class, () -> new EngineHelpshift(activity, 10));
        metaData.putString("HELPSHIFT_APP_ID", "");
        // After m.K(null), building and closing another instance must still leave m.getListener()
        // non-null.
        m.K(null);
        new EngineHelpshift(activity, 11).done();
        idleUntilEngineWaits();
        assertNotNull(m.getListener());
    }

    @Test
    public void logsInAndOutAndRegistersToken() throws Exception {
        plugin.login("id", "Ann", "a@b.c", "+1");
        idleUntilEngineWaits();
        e_2 user = b.getUser();
        assertEquals(Arrays.asList("id", "Ann", "a@b.c", "+1"), Arrays.asList(user.getIdentifier(), user.getName(), user.getEmail(), user.getPhone()));
        plugin.logout();
        plugin.clearAnonymousUser();
        plugin.registerDeviceToken("token-1");
        idleUntilEngineWaits();
        // After logout, b.getUser() is null, and the single clearAnonymousUser call counts as
        // exactly one clear.
        assertNull(b.getUser());
        assertEquals(1, b.getAnonymousUserClears());
        assertEquals("token-1", b.getDeviceToken());
    }

    @Test
    public void reportsUnreadCount() throws Exception {
        m.setUnreadCount(4);
        plugin.requestUnreadMessagesCount(true);
        idleUntilEngineWaits();
        // The journal entry carries the plug-in id 9 and the count 4 that was set on m.
        assertEquals(Collections.singletonList("onReceiveUnreadMessagesCount[9, 4]"), Plugins.journal("EngineHelpshift"));
    }

    @Test
    public void showsFaqsAndConversation() throws Exception {
        String[] tags = {"vip"};
        HashMap<String, String> data = new HashMap<>(Collections.singletonMap("level", "3"));
        plugin.showFAQs(data, tags);
        plugin.showConversation(data, tags);
        idleUntilEngineWaits();
        List<List<Object>> shown = m.getShown();
        assertEquals(Arrays.asList("faqs", "conversation"), Arrays.asList(shown.get(0).get(0), shown.get(1).get(0)));
        for (List<Object> show : shown) {
            // Each shown entry holds a kind, the activity and a map. Its customMetadata value must
            // return the same map and tag array from getMap() and getTags(); List.equals compares
            // the array by reference, so it must be the very array that was passed in.
            j metadata = (j) ((Map<?, ?>) show.get(2)).get("customMetadata");
            assertEquals(Arrays.asList(activity, data, tags), Arrays.asList(show.get(1), metadata.getMap(), metadata.getTags()));
        }
    }

    @Test
    public void takesHelpshiftPushesOnly() {
        List<String> passedOn = new ArrayList<>();
        // This handler is added after the plug-in's own, so it only sees the messages the plug-in
        // passes on.
        EngineJNIActivity.RemoteMessageHandler next = msg -> passedOn.add(msg.getData().get("origin"));
        EngineJNIActivity.addRemoteMessageHandler(next);
        // Only entries added after this count are compared, so pushes from earlier in the run do
        // not matter.
        int pushes = b.getPushes().size();
        push("helpshift");
        push("game");
        // The handler is removed before the assertions so that a failure cannot leave it in the
        // static chain.
        EngineJNIActivity.removeRemoteMessageHandler(next);
        assertEquals("[{origin=helpshift}]", b.getPushes().subList(pushes, b.getPushes().size()).toString());
        assertEquals(Collections.singletonList("game"), passedOn);
    }

    @Test
    public void reportsSessionEndUntilDone() throws Exception {
        // Calling k() on m.getListener() while the plug-in is live must yield exactly one
        // onSessionEnded[9] entry.
        m.getListener().k();
        idleUntilEngineWaits();
        plugin.done();
        idleUntilEngineWaits();
        // After done(), the same callback, an unread-count request and a Helpshift push must all
        // leave both the journal and b.getPushes() unchanged.
        m.getListener().k();
        plugin.requestUnreadMessagesCount(true);
        int pushes = b.getPushes().size();
        push("helpshift");
        idleUntilEngineWaits();
        assertEquals(Collections.singletonList("onSessionEnded[9]"), Plugins.journal("EngineHelpshift"));
        assertEquals(pushes, b.getPushes().size());
    }

    private static void push(String origin) {
        Bundle data = new Bundle();
        data.putString("origin", origin);
        // Builds a fresh service for each push, and each message carries only an origin key.
        Robolectric.setupService(EngineMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }
}
