/*
 * Drives EngineJNIVideo through a MediaPlayer whose state the Robolectric shadow keeps, checking
 * when playback starts, how pause, resume and surface loss keep the position, and what done()
 * frees. Setup writes an OBB holding clip.mp4, gives every player a 4000 ms duration, records each
 * player as it is made, and starts the activity with the OBB path. open() runs init and the
 * engine's next createView, hands the video its surface and reports a 320x240 picture. play() then
 * prepares, gives window focus, matches the surface to that size, calls update() and renders.
 * Playback waits for all of these, and after pause or surface loss a new player replaces the
 * released one.
 */
package com.belvavik.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;

import engine.standin.EngineHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineJNIVideoTest {
    /**
     * Kept in creation order, so index 1 is the player made after the first one is released.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<EngineJNIActivity> controller;
    private EngineJNIActivity activity;
    private EngineJNIVideo video;
    private VideoSurface surface;

    /** The game runs from an OBB that stores clip.mp4; the player's shadow gets its media info. */
    @Before
    public void start() throws Exception {
        File obb = File.createTempFile("main", ".obb");
        obb.deleteOnExit();
        byte[] clip = new byte[256];
        CRC32 crc = new CRC32();
        crc.update(clip);
        ZipEntry entry = new ZipEntry("clip.mp4");
        // A stored entry needs its size and CRC set before it is written; the failure message
        // below asks for uncompressed files.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(clip.length);
        entry.setCrc(crc.getValue());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(entry);
            zip.write(clip);
        }
        // Every source reports a 4000 ms length and no preparation delay, so idle(0) is enough to
        // prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Points the activity at the OBB to read clip.mp4 from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EngineJNIActivity.class).putExtra("KD_OBB_PATH", obb.getPath());
        controller = Robolectric.buildActivity(EngineJNIActivity.class, intent).setup();
        activity = controller.get();
        // The video is created only after the engine thread has reached its wait.
        EngineHost.idleUntilEngineWaits();
        video = activity.createVideo();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The engine's init, then its next createView. */
    private void init(EngineJNIVideo video, String path) throws Exception {
        video.init(path, 1f);
        // The video's layout is placed at the root layout's index 0, as the first test checks.
        activity.createView(false);
    }

    /** Lays the video out at its natural size, then renders again as the next frame does. */
    private void render() throws Exception {
        video.render(0, 0, 320, 240);
        // 20 ms of main-looper time lets the layout pass from the first render finish before the
        // second.
        idle(20);
        video.render(0, 0, 320, 240);
    }

    /** init; the system creates the surface, the player reports 320x240. */
    private MediaPlayer open() throws Exception {
        init(video, "clip.mp4");
        // The layout's first child is the surface the player draws on.
        surface = (VideoSurface) video.getLayout().getChildAt(0);
        video.surfaceCreated(surface.getHolder());
        MediaPlayer player = players.get(0);
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener")).onVideoSizeChanged(player, 320, 240);
        return player;
    }

    private MediaPlayer play() throws Exception {
        MediaPlayer player = open();
        // Prepares the player, since its preparation delay is 0.
        idle(0);
        controller.windowFocusChanged(true);
        video.surfaceChanged(surface.getHolder(), 0, 320, 240);
        video.update();
        render();
        return player;
    }

    @Test
    public void initOpensTheObbEntryBehindTheGameOrFails() throws Exception {
        init(video, "clip.mp4");
        assertSame(video.getLayout(), activity.getRootLayout().getChildAt(0));

        Thread engine = ReflectionHelpers.getField(activity, "engineThread");
        Throwable[] failure = new Throwable[1];
        // The failed open throws on the engine thread, so its handler records the error and join
        // waits up to five seconds for the thread to end.
        engine.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        init(activity.createVideo(), "missing.mp4");
        engine.join(5000);
        assertEquals("Can't open video file 'missing.mp4', make sure file exists and uncompressed.", failure[0].getMessage());
    }

    @Test
    public void playbackStartsOnceEveryGateHolds() throws Exception {
        MediaPlayer player = open();
        // The size is known as soon as the player reports it, before preparation.
        assertTrue(video.isSizeAvailable());
        assertEquals("320x240", video.getNaturalWidth() + "x" + video.getNaturalHeight());

        idle(0); // prepared
        assertEquals(4.0, video.getDuration(), 0);
        // From here the shadow acts on calls made in a state the player does not allow instead of
        // ignoring them, so a stray pause in the prepared state would not pass unnoticed.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        controller.windowFocusChanged(false); // not started yet: nothing to pause
        controller.windowFocusChanged(true);
        video.surfaceChanged(surface.getHolder(), 0, 320, 240);
        render();
        assertFalse(player.isPlaying()); // no update() yet
        video.update();
        video.surfaceChanged(surface.getHolder(), 0, 160, 120);
        render();
        // The surface is 160x120 while the video is 320x240, so the start is held back.
        assertFalse(player.isPlaying()); // the surface does not match
        video.surfaceChanged(surface.getHolder(), 0, 320, 240);
        // With every gate met, one render starts playback.
        video.render(0, 0, 320, 240);
        assertTrue(player.isPlaying());

        idle(1500);
        // 1500 ms of looper time advances the position to 1.5 s.
        assertEquals(1.5, video.getCurrentPosition(), 0.001);
        idle(3000);
        // 1.5 s plus 3 s passes the 4 s length.
        assertTrue(video.isFinished());
    }

    @Test
    public void pauseKeepsThePositionResumeSeeksBackAndFocusLossPauses() throws Exception {
        MediaPlayer player = play();
        idle(1500);
        controller.pause();
        // Pausing the activity releases the player rather than pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        controller.resume();
        idle(0);
        // Resume builds a new player, prepared by idle(0).
        MediaPlayer again = players.get(1);
        // The new player was moved back to the 1.5 s the old one had reached.
        assertEquals(1.5, video.getCurrentPosition(), 0.001);
        render();
        assertTrue(again.isPlaying());
        controller.windowFocusChanged(false);
        // Once playback has started, losing focus pauses the player instead of releasing it.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(again).getState());
    }

    @Test
    public void aRecreatedSurfacePlaysOnFromTheKeptPosition() throws Exception {
        play();
        idle(1500);
        video.surfaceDestroyed(surface.getHolder());
        video.surfaceCreated(surface.getHolder());
        idle(0);
        // The recreated surface brings a new player placed at the kept 1.5 s.
        assertEquals(1.5, video.getCurrentPosition(), 0.001);
        render();
        assertTrue(players.get(1).isPlaying());
        idle(2500);
        // 1.5 s kept plus 2.5 s played reaches the 4 s length exactly.
        assertTrue(video.isFinished());
    }

    @Test
    public void doneRemovesTheViewsAndReleasesPlayerAndFile() throws Exception {
        MediaPlayer player = play();
        ViewGroup layout = video.getLayout();
        // Read by reflection so the test can check after done() that the descriptor is closed.
        AssetFileDescriptor file = ReflectionHelpers.getField(video, "videoFile");
        video.done();
        assertEquals(-1, activity.getRootLayout().indexOfChild(layout));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Reading the fd of a closed ParcelFileDescriptor throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> file.getParcelFileDescriptor().getFd());
        // done() also removes the video from the activity's list.
        assertFalse(activity.videos.contains(video));
    }
}
