/*
 * Declares the JNI entry points into the native engine library and loads that library.
 * loadLibraries must run before any native method is called, or the call throws
 * UnsatisfiedLinkError. The native methods cover the engine's lifecycle from create to destroy,
 * active and pause state, and surface events. They also take incoming data such as ad info,
 * notifications, safe-area insets, keyboard height and push tokens.
 */
package com.belvavik.application;

import android.content.res.AssetManager;
import android.view.Surface;

/**
 * The bridge to the native engine library. Every method but loadLibraries is implemented by the
 * engine; EngineJNIActivity calls them from the UI and engine threads.
 */
public class EngineJNILib {
    /**
     * System.loadLibrary turns this into the platform file name, libengine.so on Android.
     */
    private static final String ENGINE_LIBRARY = "engine";

    public static void loadLibraries() {
        System.loadLibrary(ENGINE_LIBRARY);
    }

    static native void create(EngineJNIActivity activity, AssetManager assets, String bundlePath, String apkPath, boolean showFullscreenError);

    /** Returns false when the engine cannot start. */
    static native boolean init();

    /** Runs the engine's main loop; returns true when the engine asks to be restarted. */
    static native boolean run();

    static native void done();

    static native void destroy();

    static native void doneUiThread();

    static native void waitUiThreadDone();

    static native void setActive(boolean active, boolean splashRemoved);

    static native void setPause(boolean pause, boolean splashRemoved);

    static native void setInputEnabled(boolean enabled);

    /** Wakes the engine thread to drain EngineJNIActivity.executeEvents. */
    static native void eventQueued();

    static native void setCloseMessage();

    static native void surfaceCreated(Surface surface);

    static native void surfaceChanged(Surface surface, int format, int width, int height);

    static native void surfaceDestroyed(Surface surface);

    static native void surfaceRedrawNeeded(Surface surface);

    static native void surfaceRedrawNeededAsync(Surface surface, Runnable drawingFinished);

    static native void onAdInfoReceived(String adId, boolean limitAdTracking);

    static native void onNotificationReceived(int type, String data);

    static native void onOrientationChanged();

    static native void onSafeAreaInsetsChanged(int left, int top, int right, int bottom);

    static native void onSoftKeyboardHeightChanged(int height);

    static native void onPushTokenReceived(String token);
}
