package com.belvavik.gamereportservice;

import engine.jni.annotation.NativeBinding;

/**
 * The engine's game report service. The activity picks the implementation by the
 * com.google.android.gms.games.APP_ID meta-data.
 */
@NativeBinding
public interface EngineIGameReportService {
}
