/*
 * A SurfaceView that adds only a reference to the activity passed at construction, which it keeps
 * for the view's lifetime.
 */
package com.belvavik.application;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the engine draws the game on. The activity adds it to its root layout in
 * createView and receives its surface callbacks.
 */
public class GameSurfaceView extends SurfaceView {
    private final EngineJNIActivity activity;

    public GameSurfaceView(Context context, EngineJNIActivity activity) {
        super(context);
        this.activity = activity;
    }
}
