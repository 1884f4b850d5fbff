/*
 * Plays a packaged video inside the activity's view tree, driven by calls from native engine code.
 * init queues a task that opens the file from an expansion file or the app assets, puts a
 * SurfaceView in its own RelativeLayout as the first child of the root layout, and prepares a
 * MediaPlayer asynchronously. Each render call passes the target rectangle. Layout changes are
 * posted to the UI thread, and once the view already matches, startIfReady starts playback after
 * player callbacks, surface callbacks, update and window focus have all set their flags. Native
 * calls, UI tasks and player callbacks share these flags under this object's monitor. Pausing or
 * losing the surface releases the player, and a resume or a new surface rebuilds it at the saved
 * position.
 */
package com.belvavik.application;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;

import engine.jni.annotation.NativeBinding;

@NativeBinding
class EngineJNIVideo implements SurfaceHolder.Callback {
    private static final String TAG = "EngineJNIVideo";

    /**
     * Supplies the root layout, assets, expansion-file path and the UI, engine and pending-surface
     * task queues.
     */
    private EngineJNIActivity activity;
    private RelativeLayout layout;
    /**
     * Margins and size here are set by setVideoRect, which places the video inside layout.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private VideoSurface videoView;
    private SurfaceHolder surfaceHolder;

    /**
     * Seeded from the activity during init, then kept current by onWindowFocusChanged.
     * startIfReady requires it.
     */
    private boolean hasWindowFocus;
    /**
     * True between onActivityPause and onActivityResume. It blocks player creation and rendering.
     */
    private boolean paused;
    /**
     * Set only at the end of initOnUiThread. Until then, pause, resume, focus and done skip all
     * view and player work.
     */
    private boolean initialized;

    /**
     * Kept open for the player's data source until releaseViews closes it.
     */
    private AssetFileDescriptor videoFile;
    private MediaPlayer mediaPlayer;

    /**
     * Last size reported by surfaceChanged. startIfReady waits until it equals the natural size
     * that setFixedSize requests.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Cached duration in milliseconds, where 0 means not read yet.
     */
    private int duration;
    /**
     * Milliseconds saved before a player is released. A saved 0 looks the same as no position, so
     * that player starts from the beginning.
     */
    private int resumePosition;

    private int naturalWidth;
    private int naturalHeight;
    private boolean sizeAvailable;

    /**
     * -1 means setVideoRect has never run, and render then forces a layout update.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;

    /**
     * prepared and seekComplete are cleared whenever the player is released. started is cleared on
     * focus loss, surface loss and resume. updated and finished are only ever set here.
     */
    private boolean prepared;
    private boolean seekComplete;
    private boolean updated;
    private boolean started;
    private boolean finished;

    public EngineJNIVideo(EngineJNIActivity activity) {
        this.activity = activity;
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // Nulling the field makes callbacks still arriving from the old player fail their
            // mediaPlayer != mp check, so they are ignored.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Cuts at the last dot, so "clip.mp4" gives "clip", "a.b.mp4" gives "a.b", and a name with no
     * dot is returned unchanged.
     */
    private static String stripExtension(String s) {
        int pos = s.lastIndexOf('.');
        if (pos < 0) {
            return s;
        }
        return s.substring(0, pos);
    }

    private void setPlayerDataSource() throws IllegalArgumentException, IllegalStateException, IOException {
        // Offset and length limit playback to this entry's byte range inside the file that holds
        // it.
        mediaPlayer.setDataSource(videoFile.getFileDescriptor(), videoFile.getStartOffset(), videoFile.getLength());
    }

    /**
     * Runs on the UI thread through render's posted task. Setting videoWidth and videoHeight ends
     * the -1 state that forces layout.
     */
    private synchronized void setVideoRect(int left, int top, int width, int height) {
        Log.d(TAG, "setVideoRect() called left = " + left + " top = " + top + " width = " + width + " height = " + height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = width;
        layoutParams.height = height;
        videoWidth = width;
        videoHeight = height;
        updateLayout();
    }

    /**
     * Each check returns without starting until every condition holds. Because it is reached only
     * from render when the view already matches the requested rectangle, playback begins on a
     * frame where the layout is final.
     */
    private void startIfReady() {
        if (mediaPlayer == null) {
            return;
        }

        if (!updated) {
            return;
        }

        if (started) {
            return;
        }

        if (!prepared) {
            return;
        }

        if (!seekComplete) {
            return;
        }

        if (videoWidth == -1 || videoHeight == -1) {
            return;
        }

        if (surfaceHolder == null) {
            return;
        }

        // Waits for the surface buffer to take the video's natural size. For example, with a
        // 1280x720 video and a surface still reporting 1920x1080, the player does not start yet.
        if (surfaceWidth != naturalWidth || surfaceHeight != naturalHeight) {
            return;
        }

        if (!hasWindowFocus) {
            return;
        }

        mediaPlayer.start();
        Log.i(TAG, "mMediaPlayer.start() called");
        // After this, render returns early while the rectangle stays the same.
        started = true;
    }

    /**
     * Returns without doing anything if there is no surface, while paused, or if a player exists,
     * so initOnUiThread, surfaceCreated and onActivityResume can all call it freely.
     */
    private void createMediaPlayer() {
        try{
            if (surfaceHolder == null) {
                return;
            }

            if (paused) {
                return;
            }

            if (mediaPlayer != null) {
                return;
            }

            Log.d(TAG, "createMediaPlayer called");

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setScreenOnWhilePlaying(true);

            setPlayerDataSource();

            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.d(TAG, "onBufferingUpdate called percent = " + percent);
                }
            });

            // setFixedSize resizes the surface buffer to the video, and the resulting
            // surfaceChanged fills surfaceWidth and surfaceHeight for the size check in
            // startIfReady. Zero sizes are not applied.
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int aWidth, int aHeight) {
                    synchronized (EngineJNIVideo.this) {
                        if (mediaPlayer != mp) {
                            return;
                        }
                        Log.d(TAG, "onVideoSizeChanged called width = " + aWidth + " height = " + aHeight);

                        naturalWidth = aWidth;
                        naturalHeight = aHeight;
                        sizeAvailable = true;
                        if (surfaceHolder != null && naturalWidth != 0 && naturalHeight != 0) {
                            surfaceHolder.setFixedSize(naturalWidth, naturalHeight);
                        }
                    }
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (EngineJNIVideo.this) {
                        if (mediaPlayer != mp) {
                            return;
                        }
                        // The engine reads this through isFinished. Nothing in this class clears
                        // it.
                        finished = true;
                    }
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Log.d(TAG, "onSeekComplete called");
                    synchronized (EngineJNIVideo.this) {
                        if (mediaPlayer != mp) {
                            return;
                        }
                        if (paused) {
                            return;
                        }
                        seekComplete = true;
                    }
                }
            });

            mediaPlayer.setOnPreparedListener(new  MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.d(TAG, "onPrepared called");

                    synchronized (EngineJNIVideo.this) {
                        if (mediaPlayer != mp) {
                            return;
                        }

                        // An onActivityPause() that lands before preparation finishes leaves
                        // prepared false, so this player never starts.
                        if (paused) {
                            return;
                        }

                        prepared = true;

                        // A non-zero resumePosition means the player was recreated after a pause,
                        // so seek there first; onSeekComplete then sets seekComplete. With no
                        // seek, no callback will come, so it is marked complete here.
                        if (resumePosition != 0) {
                            mediaPlayer.seekTo(resumePosition);
                        } else {
                            seekComplete = true;
                        }

                        // Also done in onVideoSizeChanged, so the surface gets the natural size
                        // whichever of the two callbacks comes last.
                        if (surfaceHolder != null && naturalWidth != 0 && naturalHeight != 0) {
                            surfaceHolder.setFixedSize(naturalWidth, naturalHeight);
                        }
                    }
                }
            });

            // Returns at once. Progress then arrives only through the listeners above.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // The broken player is dropped, so a later surfaceCreated or resume builds a new one.
            releaseMediaPlayer();
        }
    }

    /**
     * Runs on the UI thread from done. The player is released before the descriptor it reads from
     * is closed.
     */
    private synchronized void releaseViews() {
        if (layout != null) {
            activity.getRootLayout().removeView(layout);
            layout = null;
        }
        if (videoView != null) {
            releaseMediaPlayer();
            videoView = null;
        }
        if (videoFile != null) {
            try {
                videoFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            videoFile = null;
        }
    }

    /**
     * When the activity reports an expansion-file path, the file is looked up there through c and
     * a null result is an error. Otherwise it is opened from assets with openFd, which only works
     * for assets stored uncompressed.
     */
    private void openVideoFile(String uTF8filename) throws Exception {
        String obbPath = activity.getObbPath();
        if (obbPath != null) {
            f.d.a.f.a.a.c expansionFile;
            try {
                expansionFile = new f.d.a.f.a.a.c(obbPath);
            } catch (IOException e) {
                throw new Exception("Can't open OBB file '" + obbPath + "'");
            }
            videoFile = expansionFile.c(uTF8filename);
            if (videoFile == null) {
                throw new Exception("Can't open video file '"  + uTF8filename + "', make sure file exists and uncompressed.");
            }
        } else {
            try {
                videoFile = activity.getAssets().openFd(uTF8filename);
            } catch (IOException e) {
                throw new Exception("Can't open video file '"  + uTF8filename + "', make sure file exists and uncompressed.");
            }
        }
    }

    /**
     * The file is opened first, so a missing file throws before any view is added. aScale is not
     * read here.
     */
    private synchronized void initOnUiThread(String uTF8Filename, float aScale) throws Exception {
        Log.i(TAG, "initUiThread begin (filename = '" + uTF8Filename + "'");

        openVideoFile(uTF8Filename);

        hasWindowFocus = activity.hasWindowFocus();

        videoView = new VideoSurface(this, activity);
        videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoView.getHolder().addCallback(this);
        videoView.setZOrderMediaOverlay(false);

        layout = new RelativeLayout(activity);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                       ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(videoView, layoutParams);
        // Index 0 makes the video layout the first child of the root layout, beneath views added
        // after it.
        activity.getRootLayout().addView(layout, 0);

        // surfaceHolder is normally still null here, so the player is actually built later in
        // surfaceCreated.
        createMediaPlayer();
        activity.showRootLayout();

        Log.i(TAG, "initUiThread end");
        initialized = true;
    }

    public synchronized void onWindowFocusChanged(boolean hasFocus) {
        hasWindowFocus = hasFocus;

        if (!initialized) {
            return;
        }

        if (hasFocus) {
            // Regaining focus asks for a fresh layout pass so render sees current view geometry
            // again.
            videoView.requestLayout();
        }

        if (mediaPlayer == null) {
            return;
        }

        // Losing focus pauses a started player and clears started, so startIfReady restarts it on
        // a later render. A player not yet started has nothing to pause.
        if (!hasFocus && started) {
            mediaPlayer.pause();
            started = false;
        }
    }

    /**
     * Needs layout, videoView and layoutParams from initOnUiThread and must run on the UI thread.
     */
    public void updateLayout() {
        layout.updateViewLayout(videoView, layoutParams);
    }

    ///////////////
    // NATIVE CALLS
    ///////////////

    @NativeBinding
    public void done() throws Exception {
        // View teardown runs only if init finished and goes to the UI thread. removeVideo always
        // runs at once on the calling thread.
        if (initialized) {
            class ReleaseViewsTask implements Runnable {
                @Override
                public void run() {
                    releaseViews();
                }
            };
            ReleaseViewsTask releaseViewsTask = new ReleaseViewsTask();
            activity.runOnUiThread(releaseViewsTask);
        }
        activity.removeVideo(this);
    }

    /**
     * Reports seconds, so 2500 ms becomes 2.5. It reports 0.0 until the player is prepared and any
     * resume seek has finished.
     */
    @NativeBinding
    public double getCurrentPosition() {
        synchronized (this) {
            if (mediaPlayer != null && prepared && seekComplete) {
                int position = mediaPlayer.getCurrentPosition();
                return 0.001 * position;
            } else {
                return 0.0;
            }
        }
    }

    /**
     * Reads the player once, after preparation, and caches the first non-zero value. For example,
     * 90000 ms gives 90.0, and before that it gives 0.0.
     */
    @NativeBinding
    public double getDuration() {
        synchronized (this) {
            if (duration == 0 && mediaPlayer != null && prepared) {
                duration = mediaPlayer.getDuration();
            }
            return 0.001 * duration;
        }
    }

    @NativeBinding
    public synchronized int getNaturalHeight() {
        return naturalHeight;
    }

    @NativeBinding
    public synchronized int getNaturalWidth() {
        return naturalWidth;
    }

    /**
     * Runs the setup as a pending surface task. A failure is rethrown on the engine thread as a
     * RuntimeException that carries only the message.
     */
    @NativeBinding
    public void init(String aPath, float aScale) throws Exception
    {
        class InitTask implements Runnable {
            public String path;
            public float  scale;

            public InitTask(String aPath, float aScale) {
                path = aPath;
                scale = aScale;
            }

            @Override
            public void run() {
                try {
                    initOnUiThread(path, scale);
                } catch (final Exception e) {
                    activity.runOnEngineThread(new Runnable() {
                        public void run() {
                            throw new RuntimeException(e.getMessage());
                        }
                    });
                }
            }
        };
        InitTask initTask = new InitTask(aPath, aScale);
        activity.addPendingSurfaceTask(initTask);
    }

    /**
     * True once a duration is cached or the prepared player reports a non-zero one. It does not
     * fill the cache.
     */
    @NativeBinding
    public synchronized boolean isDurationAvailable() {
        return duration != 0 || (mediaPlayer != null && prepared && mediaPlayer.getDuration() != 0);
    }

    @NativeBinding
    public synchronized boolean isFinished() {
        return finished;
    }

    @NativeBinding
    public synchronized boolean isSizeAvailable() {
        return sizeAvailable;
    }

    /**
     * Returns early while paused or until the video size is known. It compares the rectangle with
     * the view's real geometry. Because setVideoRect is posted, frames keep posting it until a
     * layout pass applies it, for example until a view at 0,0 with size 0x0 reports 1280x720. Only
     * then does render try to start.
     */
    @NativeBinding
    public synchronized void render(int aLeft, int aTop, int aWidth, int aHeight) throws Exception {
        if (paused) return;
        if (!isSizeAvailable()) return;

        // A videoWidth or videoHeight of -1 means setVideoRect has never run, so the layout must
        // be applied at least once.
        boolean needUpdateLayout = (videoView.getLeft() != aLeft || videoView.getTop() != aTop || videoView.getWidth() != aWidth || videoView.getHeight() != aHeight) || videoWidth == -1 || videoHeight == -1;

        if (!needUpdateLayout && started) return;

        if (needUpdateLayout) {
            class RenderTask implements Runnable {
                public int left;
                public int top;
                public int width;
                public int height;

                @Override
                public void run() {
                    setVideoRect(left, top, width, height);
                }
            }

            RenderTask renderTask = new RenderTask();
            renderTask.left   = aLeft;
            renderTask.top    = aTop;
            renderTask.width  = aWidth;
            renderTask.height = aHeight;
            activity.runOnUiThread(renderTask);
        } else {
            Log.d(TAG, "updateViewLayout mVideoView left = " + videoView.getLeft() + " top = " + videoView.getTop() + " width = " + videoView.getWidth() + " height = " + videoView.getHeight());
            startIfReady();
        }
    }

    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged called width = " + width + " height = " + height);
        if (holder != surfaceHolder) {
            return;
        }
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        Log.d(TAG, "surfaceCreated called");
        if (mediaPlayer == null) {
            createMediaPlayer();
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed called");
        if (holder != surfaceHolder) {
            return;
        }
        // The display is gone, so the player is released as on a pause. surfaceCreated builds a
        // new one, which resumes at the kept position.
        surfaceHolder = null;
        // The position is only saved once the player has finished any seek. Otherwise the
        // previously saved resumePosition is kept.
        if (mediaPlayer != null && seekComplete) {
            resumePosition = mediaPlayer.getCurrentPosition();
        }
        releaseMediaPlayer();
        prepared = false;
        seekComplete = false;
        // Clearing started lets the rebuilt player go through startIfReady again.
        started = false;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * startIfReady waits for at least one call of this from the engine.
     */
    @NativeBinding
    public synchronized void update() throws Exception {
        updated = true;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    /**
     * The paused flag is set even before init finishes, so a player is not created while the
     * activity is paused.
     */
    public synchronized void onActivityPause()
    {
        if (paused) {
            return;
        }
        Log.d(TAG, "onPause");
        paused = true;

        if (!initialized) {
            return;
        }

        if (mediaPlayer != null) {
            if (seekComplete) {
                resumePosition = mediaPlayer.getCurrentPosition();
            }
            // The position is saved before stop and release, so the player rebuilt on resume can
            // seek back to it.
            mediaPlayer.stop();
            releaseMediaPlayer();
        }

        // Cleared so that startIfReady and getCurrentPosition wait for the player that
        // onActivityResume() creates.
        prepared = false;
        seekComplete = false;
    }

    /**
     * If the surface is gone, createMediaPlayer returns early and surfaceCreated builds the player
     * later.
     */
    public synchronized void onActivityResume()
    {
        if (!paused) {
            return;
        }
        Log.d(TAG, "onResume");
        paused = false;

        if (!initialized) {
            return;
        }

        // Forces a layout pass so render compares against current geometry after the pause.
        videoView.requestLayout();
        // A fresh player has not started, so render must allow startIfReady to run again.
        started = false;
        createMediaPlayer();

        Log.d(TAG, "addView mVideoLayout.Width = " + layout.getWidth() + " Height = " + layout.getHeight());
    }
}
