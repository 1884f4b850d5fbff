// Engine stand-in: does the host's part of a start. It launches the real EngineJNIActivity under
// Robolectric and runs the main looper until the engine thread (played by ShadowEngineJNILib) has
// created the game view, reported the first frame and waits for events again.
package engine.standin;

import android.os.Looper;

import com.belvavik.application.EngineJNIActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

public final class EngineHost {
    private static final long TIMEOUT_MS = 10000;

    private EngineHost() {
    }

    public static EngineJNIActivity start() throws InterruptedException {
        return launch().get();
    }

    /**
     * Starts the activity with a new journal and hands back its controller, for the lifecycle. An
     * engine thread of an earlier start keeps waiting on its own loop.
     */
    public static ActivityController<EngineJNIActivity> launch() throws InterruptedException {
        EngineJournal.clear();
        ActivityController<EngineJNIActivity> controller = Robolectric.buildActivity(EngineJNIActivity.class).setup();
        idleUntilEngineWaits();
        return controller;
    }

    /** Runs the UI thread's tasks until both the UI thread and the engine thread have nothing left. */
    public static void idleUntilEngineWaits() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            main.idle();
            if (ShadowEngineJNILib.isWaiting() && main.isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the engine thread did not settle");
            }
            Thread.sleep(5);
        }
    }
}
