package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {
    @Test
    public void engineThreadCreatesGameViewAndSplashIsRemovedOnFirstFrame() throws Exception {
        EngineJNIActivity activity = EngineHost.start();

        assertEquals(1, EngineJournal.count("EngineJNILib.create"));
        assertEquals(1, EngineJournal.count("EngineJNILib.init"));
        assertEquals(1, EngineJournal.count("EngineJNILib.run"));
        assertNotNull(activity.getGameView());
        // The placeholder surface and the splash are gone: only the game view stays.
        assertEquals(1, activity.getRootLayout().getChildCount());
        assertSame(activity.getGameView(), activity.getRootLayout().getChildAt(0));
    }
}
