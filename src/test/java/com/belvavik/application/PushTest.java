/*
 * Checks push registration and remote-message dispatch through EngineJNIActivity and
 * EngineMessagingService under Robolectric. The first test expects registration to be refused with
 * a log line when no Firebase settings are present, and expects no token callback to reach the
 * engine. The second installs an EngineHelpshift instance and three handlers in the static handler
 * chain, then feeds messages to the service. It checks that handlers run in the order they were
 * added and that the first one returning true stops the chain.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.belvavik.plugins.helpshift.EngineHelpshift;
import com.google.firebase.messaging.RemoteMessage;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void withoutFirebaseSettingsRegistrationIsRefusedAndLogged() throws Exception {
        EngineJNIActivity activity = EngineHost.start();

        activity.registerForPushNotifications();
        EngineHost.idleUntilEngineWaits();

        // get(0) throws if nothing was logged under PushRegistration, so the test also fails when
        // no log line is written at all.
        assertTrue(ShadowLog.getLogsForTag("PushRegistration").get(0).msg.contains("not configured"));
        assertEquals(0, EngineJournal.count("EngineJNILib.onPushTokenReceived"));
    }

    @Test
    public void remoteMessageGoesToHandlersInOrderUntilOneTakesIt() throws Exception {
        EngineJNIActivity activity = EngineHost.start();
        Bundle meta = new Bundle();
        for (String key : new String[]{"HELPSHIFT_API_KEY", "HELPSHIFT_DOMAIN_NAME", "HELPSHIFT_APP_ID"}) {
            meta.putString(key, "x");
        }
        // Replaces the whole meta-data bundle with the three Helpshift keys so the EngineHelpshift
        // constructor finds them; EngineHelpshiftTest shows that a missing HELPSHIFT_APP_ID makes
        // that constructor throw.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = meta;
        EngineHelpshift helpshift = new EngineHelpshift(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> seen = new ArrayList<>();
        // The first handler records "first" but returns false, since add returns true and is
        // negated, so the chain moves on. The second returns true and takes the message, so the
        // third is never reached.
        EngineJNIActivity.RemoteMessageHandler[] handlers = {
            message -> !seen.add("first"),
            message -> seen.add(message.getData().get("origin")),
            message -> seen.add("never"),
        };
        for (EngineJNIActivity.RemoteMessageHandler handler : handlers) {
            EngineJNIActivity.addRemoteMessageHandler(handler);
        }
        EngineMessagingService service = Robolectric.setupService(EngineMessagingService.class);

        service.onMessageReceived(message("game"));
        assertEquals(Arrays.asList("first", "game"), seen);
        service.onMessageReceived(message("helpshift"));
        // Nothing is added for the helpshift message, because the EngineHelpshift handler, added
        // before these three, takes it first; the last entry of b.getPushes() carries its origin.
        assertEquals(2, seen.size());
        List<Map<String, String>> pushes = f.e.b.getPushes();
        assertEquals("helpshift", pushes.get(pushes.size() - 1).get("origin"));

        helpshift.done();
        shadowOf(Looper.getMainLooper()).idle();
        // The handler chain is static, so these handlers are removed to keep them out of later
        // tests.
        for (EngineJNIActivity.RemoteMessageHandler handler : handlers) {
            EngineJNIActivity.removeRemoteMessageHandler(handler);
        }
    }

    private static RemoteMessage message(String origin) {
        Bundle data = new Bundle();
        data.putString("origin", origin);
        return new RemoteMessage(data);
    }
}
