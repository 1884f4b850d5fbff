/*
 * Writes Java and native error reports to the Android log with the current name-value params
 * appended, and also passes raw log lines through at a given priority.
 */
package com.belvavik.application;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports Java and native errors of the game to the Android log. The params set so far are
 * written with every report, so a report tells the state the game was in.
 */
public class EngineExceptionReporter {
    private static final String TAG = "EngineExceptionReporter";

    private final EngineJNIActivity activity;
    /**
     * The engine sets params from its own thread while reports may come from the UI thread, so
     * the map is only used under its own lock.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public EngineExceptionReporter(EngineJNIActivity activity) {
        this.activity = activity;
    }

    /**
     * A repeated name replaces its value but keeps its first position in the printed order,
     * because LinkedHashMap keeps insertion order.
     */
    public void setParam(String name, String value) {
        synchronized (params) {
            params.put(name, value);
        }
    }

    public void reportException(String message, Throwable e) {
        Log.e(TAG, message + paramsText(), e);
    }

    public void reportThrowable(Throwable e) {
        Log.e(TAG, "Exception" + paramsText(), e);
    }

    public void reportNativeException(String message) {
        Log.e(TAG, "Native exception: " + message + paramsText());
    }

    public void reportNativeNonFatalException(String message) {
        // Non-fatal native reports are logged at warning level, while all the other reports use
        // error level.
        Log.w(TAG, "Native non-fatal exception: " + message + paramsText());
    }

    /**
     * level is an android.util.Log priority, from Log.VERBOSE to Log.ASSERT.
     */
    public void log(int level, String message) {
        Log.println(level, TAG, message);
    }

    private String paramsText() {
        synchronized (params) {
            // An empty map adds nothing; otherwise the map's text follows a space, e.g. "
            // {level=3, mode=arcade}".
            return params.isEmpty() ? "" : " " + params;
        }
    }
}
