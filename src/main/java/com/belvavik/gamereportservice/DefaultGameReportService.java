/*
 * A report service with no behaviour of its own: native code constructs it with the activity and
 * its native instance handle, both of which it keeps.
 */
package com.belvavik.gamereportservice;

import com.belvavik.application.EngineJNIActivity;

import engine.jni.annotation.NativeBinding;

/**
 * The report service used when the manifest names no Play Games app id.
 */
@NativeBinding
public class DefaultGameReportService implements EngineIGameReportService {
    private final EngineJNIActivity activity;
    private final long instance;

    @NativeBinding
    public DefaultGameReportService(EngineJNIActivity activity, long instance) {
        this.activity = activity;
        this.instance = instance;
    }
}
