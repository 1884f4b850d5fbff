/*
 * Gives native code a constructible object that accepts the engine activity and does nothing else.
 */
package com.belvavik.plugins.crashlytics;

import com.belvavik.application.EngineJNIActivity;

import engine.jni.annotation.NativeBinding;

@NativeBinding
public class EngineCrashlytics {
    @NativeBinding
    public EngineCrashlytics(final EngineJNIActivity activity) {
    }
}
