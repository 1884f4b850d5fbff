/*
 * Sizes a SurfaceView from the width and height the video reports.
 */
package com.belvavik.application;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface EngineJNIVideo draws the video into. Once the engine has laid the video out, the
 * view measures to the rect the video was given; before that it measures as a plain SurfaceView.
 */
public class VideoSurface extends SurfaceView {
    private final EngineJNIVideo video;

    public VideoSurface(EngineJNIVideo video, Context context) {
        super(context);
        this.video = video;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Read on every measure pass, so a new size from the video takes effect at the next
        // layout.
        int width = video.getVideoWidth();
        int height = video.getVideoHeight();

        // -1 means render has not set the video's rect yet.
        if (width == -1 || height == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // A fixed size ignores the parent's measure specs, so the view can end up larger than the
        // parent offers.
        setMeasuredDimension(width, height);
    }
}
