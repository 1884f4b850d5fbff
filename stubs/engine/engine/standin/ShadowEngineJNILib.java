// Engine stand-in: plays the native engine behind EngineJNILib. Each native call is recorded in the
// EngineJournal, and so is each call that the loop makes on the activity. The main loop does what
// the engine's loop does for the Java side and no more: init() answers true; run() asks the
// activity for its view, reports the first frame, then waits and runs executeEvents() on the
// engine thread each time eventQueued() signals, until setCloseMessage() ends it. No game is
// simulated.
package engine.standin;

import android.content.res.AssetManager;
import android.view.Surface;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNILib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineJNILib.class)
public class ShadowEngineJNILib {
    private static volatile EngineJNIActivity activity;
    private static volatile Loop loop = new Loop();
    private static volatile Thread engineThread;

    /** One run of the engine's loop. */
    private static final class Loop {
        boolean signalled;
        boolean closing;

        synchronized void signal(boolean close) {
            signalled = true;
            closing |= close;
            notifyAll();
        }

        /** Waits for a signal; false once the loop is to end. */
        synchronized boolean next() {
            try {
                while (!signalled) {
                    wait();
                }
            } catch (InterruptedException e) {
                return false;
            }
            signalled = false;
            return !closing;
        }
    }

    public static EngineJNIActivity activity() {
        return activity;
    }

    /** True while the engine thread waits for an event and none is signalled. */
    public static boolean isWaiting() {
        Thread thread = engineThread;
        Loop current = loop;
        synchronized (current) {
            return thread != null && thread.getState() == Thread.State.WAITING && !current.signalled;
        }
    }

    @Implementation
    protected static void create(EngineJNIActivity engineActivity, AssetManager assets, String bundlePath, String apkPath, boolean showFullscreenError) {
        activity = engineActivity;
        loop = new Loop();
        EngineJournal.record("EngineJNILib.create", bundlePath, apkPath, showFullscreenError);
    }

    @Implementation
    protected static boolean init() {
        EngineJournal.record("EngineJNILib.init");
        return true;
    }

    @Implementation
    protected static boolean run() {
        EngineJournal.record("EngineJNILib.run");
        Loop current = loop;
        EngineJNIActivity engineActivity = activity;
        engineThread = Thread.currentThread();
        EngineJournal.record("Engine.createView", false);
        engineActivity.createView(false);
        EngineJournal.record("Engine.onFirstFrameRendered");
        engineActivity.onFirstFrameRendered();
        while (current.next()) {
            engineActivity.executeEvents();
        }
        return false;
    }

    @Implementation
    protected static void eventQueued() {
        loop.signal(false);
    }

    @Implementation
    protected static void setCloseMessage() {
        EngineJournal.record("EngineJNILib.setCloseMessage");
        loop.signal(true);
    }

    @Implementation
    protected static void done() {
        EngineJournal.record("EngineJNILib.done");
    }

    @Implementation
    protected static void destroy() {
        EngineJournal.record("EngineJNILib.destroy");
    }

    @Implementation
    protected static void doneUiThread() {
        EngineJournal.record("EngineJNILib.doneUiThread");
    }

    @Implementation
    protected static void waitUiThreadDone() {
        EngineJournal.record("EngineJNILib.waitUiThreadDone");
    }

    @Implementation
    protected static void setActive(boolean active, boolean splashRemoved) {
        EngineJournal.record("EngineJNILib.setActive", active, splashRemoved);
    }

    @Implementation
    protected static void setPause(boolean pause, boolean splashRemoved) {
        EngineJournal.record("EngineJNILib.setPause", pause, splashRemoved);
    }

    @Implementation
    protected static void setInputEnabled(boolean enabled) {
        EngineJournal.record("EngineJNILib.setInputEnabled", enabled);
    }

    @Implementation
    protected static void surfaceCreated(Surface surface) {
        EngineJournal.record("EngineJNILib.surfaceCreated", surface);
    }

    @Implementation
    protected static void surfaceChanged(Surface surface, int format, int width, int height) {
        EngineJournal.record("EngineJNILib.surfaceChanged", surface, format, width, height);
    }

    @Implementation
    protected static void surfaceDestroyed(Surface surface) {
        EngineJournal.record("EngineJNILib.surfaceDestroyed", surface);
    }

    @Implementation
    protected static void surfaceRedrawNeeded(Surface surface) {
        EngineJournal.record("EngineJNILib.surfaceRedrawNeeded", surface);
    }

    /** The engine runs drawingFinished once the frame is drawn; here at once. */
    @Implementation
    protected static void surfaceRedrawNeededAsync(Surface surface, Runnable drawingFinished) {
        EngineJournal.record("EngineJNILib.surfaceRedrawNeededAsync", surface);
        drawingFinished.run();
    }

    @Implementation
    protected static void onAdInfoReceived(String adId, boolean limitAdTracking) {
        EngineJournal.record("EngineJNILib.onAdInfoReceived", adId, limitAdTracking);
    }

    @Implementation
    protected static void onNotificationReceived(int type, String data) {
        EngineJournal.record("EngineJNILib.onNotificationReceived", type, data);
    }

    @Implementation
    protected static void onOrientationChanged() {
        EngineJournal.record("EngineJNILib.onOrientationChanged");
    }

    @Implementation
    protected static void onSafeAreaInsetsChanged(int left, int top, int right, int bottom) {
        EngineJournal.record("EngineJNILib.onSafeAreaInsetsChanged", left, top, right, bottom);
    }

    @Implementation
    protected static void onSoftKeyboardHeightChanged(int height) {
        EngineJournal.record("EngineJNILib.onSoftKeyboardHeightChanged", height);
    }

    @Implementation
    protected static void onPushTokenReceived(String token) {
        EngineJournal.record("EngineJNILib.onPushTokenReceived", token);
    }
}
