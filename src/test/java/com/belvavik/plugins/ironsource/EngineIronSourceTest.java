/*
 * Walks EngineIronSource through a full rewarded-video cycle on a launched activity, checking each
 * step's engine calls through assertJournal. Requests report 1 or 0 for availability, and once a
 * video has been requested, later availability changes are reported as well. A show reports 2 when
 * nothing can be shown or the show fails. Otherwise it reports 1 or 0, depending on whether a
 * reward arrived, and only after the main looper has advanced past the close. The test also checks
 * that pause and resume follow the activity until done(), after which nothing reaches the engine.
 */
package com.belvavik.plugins.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.plugins.Plugins;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngineIronSourceTest {
    @Test
    public void requestsAndShowsRewardedVideos() throws Exception {
        // The test keeps a controller, not just the activity, so it can drive pause and resume.
        ActivityController<EngineJNIActivity> controller = EngineHost.launch();
        EngineJNIActivity activity = controller.get();
        EngineIronSource plugin = new EngineIronSource(activity, 5);
        EngineHost.idleUntilEngineWaits();
        assertEquals("YOUR_IRONSOURCE_APP_KEY", IronSource.getAppKey());

        // Not requested yet: the change stays with the plug-in.
        IronSource.setRewardedVideoAvailable(true);
        assertJournal();

        plugin.requestRewardedVideo();
        EngineHost.idleUntilEngineWaits();
        // Because a request has been made, this change alone produces the "[5, 0]" entry, before
        // the second request adds its own.
        IronSource.setRewardedVideoAvailable(false);
        plugin.requestRewardedVideo();
        plugin.showRewardedVideo("menu");
        assertJournal("onRewardedVideoRequestResult[5, 1]", "onRewardedVideoRequestResult[5, 0]",
                "onRewardedVideoRequestResult[5, 0]", "onRewardedVideoShowResult[5, 2]");

        IronSource.setRewardedVideoAvailable(true);
        IronSource.grantReward();
        // grantReward before the show makes this show end with a reward, but the result is held
        // back, so only the opened and closed entries appear before the looper moves on.
        plugin.showRewardedVideo("menu");
        assertJournal("onRewardedVideoRequestResult[5, 1]", "onRewardedVideoAdOpened[5]", "onRewardedVideoAdClosed[5]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertJournal("onRewardedVideoShowResult[5, 1]");
        // Without a granted reward, this show closes with result 0 once 200 ms have passed.
        plugin.showRewardedVideo("menu");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A failed show reports 2, the same value as a show with no video available.
        IronSource.failNextShow(new IronSourceError(1, "no fill"));
        plugin.showRewardedVideo("menu");
        assertJournal("onRewardedVideoAdOpened[5]", "onRewardedVideoAdClosed[5]", "onRewardedVideoShowResult[5, 0]",
                "onRewardedVideoShowResult[5, 2]");
        // A reward that comes within 200 ms of the close still counts.
        RewardedVideoListener listener = IronSource.getRewardedVideoListener();
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdClosed();
        listener.onRewardedVideoAdRewarded(new Placement("menu"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertJournal("onRewardedVideoAdOpened[5]", "onRewardedVideoAdClosed[5]", "onRewardedVideoShowResult[5, 1]");

        controller.pause();
        assertTrue(IronSource.isPaused());
        controller.resume();
        assertFalse(IronSource.isPaused());
        plugin.testIntegration();
        assertEquals(Collections.singletonList(activity), IntegrationHelper.getValidated());

        plugin.done();
        EngineHost.idleUntilEngineWaits();
        // After done(), the plug-in no longer follows the activity's pause, and availability
        // changes and show calls produce no engine calls.
        controller.pause();
        IronSource.setRewardedVideoAvailable(false);
        plugin.showRewardedVideo("menu");
        assertJournal();
        assertFalse(IronSource.isPaused());
    }

    /** The engine's calls since the last check. */
    private static void assertJournal(String... calls) throws Exception {
        // Idling the engine alone does not deliver the delayed show results; the test advances the
        // main looper with idleFor for those.
        EngineHost.idleUntilEngineWaits();
        assertEquals(Arrays.asList(calls), Plugins.journal("EngineIronSource"));
        EngineJournal.clear();
    }
}
