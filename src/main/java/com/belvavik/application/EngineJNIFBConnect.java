/*
 * Java side of the engine's social connect service. Native code constructs it with the activity,
 * and initialize is a start hook that just runs the given callback straight away.
 */
package com.belvavik.application;

import engine.jni.annotation.NativeBinding;

/**
 * The engine's social connect service. initialize must finish before the engine thread starts,
 * so the activity hands it the start as its callback.
 */
@NativeBinding
public class EngineJNIFBConnect {
    private final EngineJNIActivity activity;

    @NativeBinding
    public EngineJNIFBConnect(EngineJNIActivity activity) {
        this.activity = activity;
    }

    /**
     * Nothing has to be set up ahead of the engine, so the callback runs at once, on the calling
     * thread.
     */
    public static void initialize(EngineJNIActivity activity, Runnable onInitialized) {
        onInitialized.run();
    }
}
