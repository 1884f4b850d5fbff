/*
 * Java peer of the engine's HTTP service, constructed from native code with the activity and the
 * handle of its native instance, both of which it keeps.
 */
package com.belvavik.application;

import engine.jni.annotation.NativeBinding;

/**
 * The engine's HTTP service, one per native instance.
 */
@NativeBinding
public class EngineJNIHTTP {
    private final EngineJNIActivity activity;
    private final long instance;

    @NativeBinding
    public EngineJNIHTTP(EngineJNIActivity activity, long instance) {
        this.activity = activity;
        this.instance = instance;
    }
}
