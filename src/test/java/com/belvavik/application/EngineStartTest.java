/*
 * Checks the launch order of EngineJNIActivity. After create() alone, the content frame holds the
 * splash beside the root layout. Once the activity is visible and the engine thread waits, the
 * engine's create, init and run have each been called once. The first frame has then removed the
 * splash and the placeholder surface, leaving the game view as the root layout's only child.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {
    @Test
    public void engineThreadCreatesGameViewAndSplashIsRemovedOnFirstFrame() throws Exception {
        EngineJournal.clear();
        // Only onCreate runs here, so no frame has been drawn.
        ActivityController<EngineJNIActivity> controller = Robolectric.buildActivity(EngineJNIActivity.class).create();
        EngineJNIActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The main looper has not run the first frame's removal yet: the splash stands beside the root layout.
        assertEquals(2, content.getChildCount());
        controller.start().postCreate(null).resume().visible();
        // Blocks until the engine thread waits, so its startup calls are in the journal.
        EngineHost.idleUntilEngineWaits();

        // Each startup call happens exactly once.
        assertEquals(1, EngineJournal.count("EngineJNILib.create"));
        assertEquals(1, EngineJournal.count("EngineJNILib.init"));
        assertEquals(1, EngineJournal.count("EngineJNILib.run"));
        assertNotNull(activity.getGameView());
        // The splash is gone from the content frame, and the placeholder surface from the root
        // layout: only the game view stays.
        assertEquals(1, content.getChildCount());
        assertSame(activity.getRootLayout(), content.getChildAt(0));
        assertEquals(1, activity.getRootLayout().getChildCount());
        assertSame(activity.getGameView(), activity.getRootLayout().getChildAt(0));
    }
}
