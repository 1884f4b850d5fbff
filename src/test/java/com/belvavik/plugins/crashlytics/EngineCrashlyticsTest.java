/*
 * Checks only that EngineCrashlytics can be built, without throwing, on the activity
 * EngineHost.start() returns.
 */
package com.belvavik.plugins.crashlytics;

import static org.junit.Assert.assertNotNull;

import engine.standin.EngineHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineCrashlyticsTest {
    @Test
    public void engineCreatesIt() throws Exception {
        assertNotNull(new EngineCrashlytics(EngineHost.start()));
    }
}
