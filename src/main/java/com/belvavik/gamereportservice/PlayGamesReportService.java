/*
 * Keeps the activity and the native instance handle it is constructed with; native code creates
 * it, and it adds no methods to the empty service interface.
 */
package com.belvavik.gamereportservice;

import com.belvavik.application.EngineJNIActivity;

import engine.jni.annotation.NativeBinding;

/**
 * The report service used when the manifest names a Play Games app id
 * (com.google.android.gms.games.APP_ID).
 */
@NativeBinding
public class PlayGamesReportService implements EngineIGameReportService {
    private final EngineJNIActivity activity;
    private final long instance;

    @NativeBinding
    public PlayGamesReportService(EngineJNIActivity activity, long instance) {
        this.activity = activity;
        this.instance = instance;
    }
}
