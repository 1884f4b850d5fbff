/*
 * Exercises EngineJNIActivity under Robolectric. It covers lifecycle fan-out to listeners and the
 * engine, work posted to the engine thread, the game view and surface, message boxes, text labels,
 * sharing and email intents, device info, the advertising id, locks and the keyboard, launch
 * failures and factory methods. Most tests launch through EngineHost.launch, act on the activity,
 * and run EngineHost.idleUntilEngineWaits so queued engine work finishes. They then read what
 * reached the engine from EngineJournal. The journal helper flattens all calls of one name into
 * bracketed argument lists, which keeps the expected strings short.
 */
package com.belvavik.application;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

import com.belvavik.gamereportservice.DefaultGameReportService;
import com.belvavik.gamereportservice.PlayGamesReportService;

import engine.standin.EngineHost;
import engine.standin.EngineJournal;
import engine.standin.ShadowEngineJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineJNIActivityTest {
    /**
     * Kept so a test can drive later lifecycle steps such as pause and resume.
     */
    private ActivityController<EngineJNIActivity> controller;

    private EngineJNIActivity start() throws Exception {
        controller = EngineHost.launch();
        return controller.get();
    }

    /** The arguments of every journal call of that name, one bracket per call. */
    private static String journal(String name) {
        StringBuilder sb = new StringBuilder();
        for (EngineJournal.Call call : EngineJournal.calls(name)) {
            // Example: two setActive calls with (true, false) and (false, true) give [true,
            // false][false, true].
            sb.append(asList(call.args));
        }
        return sb.toString();
    }

    /**
     * Logs each callback as name.event. The consumes flag is what onActivityResult and
     * onBackPressed return, so one listener can stop the ones after it.
     */
    private static class Listener implements EngineJNIActivity.LifecycleListener {
        final List<String> log;
        final String name;
        final boolean consumes;

        Listener(List<String> log, String name, boolean consumes) {
            this.log = log;
            this.name = name;
            this.consumes = consumes;
        }

        public void onStart() { log.add(name + ".start"); }
        public void onStop() { log.add(name + ".stop"); }
        public void onPause() { log.add(name + ".pause"); }
        public void onResume() { log.add(name + ".resume"); }
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            log.add(name + ".result" + requestCode);
            return consumes;
        }
        public boolean onBackPressed() {
            log.add(name + ".back");
            return consumes;
        }
        /**
         * Returns nothing, so it can never stop later listeners.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            log.add(name + ".permission" + requestCode);
        }
    }

    @Test
    public void lifecycleReachesEngineAndListenersUntilOneConsumes() throws Exception {
        EngineJNIActivity activity = start();
        List<String> log = new ArrayList<>();
        activity.addLifecycleListener(new Listener(log, "a", false));
        activity.addLifecycleListener(new Listener(log, "b", true));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Posted before the lifecycle round, and gone after it.
        notifications.notify(3, new Notification());
        EngineHost.idleUntilEngineWaits();

        controller.pause().stop().start().resume();
        // Lifecycle steps reach every listener in registration order, and consuming does not stop
        // them.
        assertEquals("[a.pause, b.pause, a.stop, b.stop, a.start, b.start, a.resume, b.resume]", log.toString());
        // The first resume came while the splash was still up.
        assertEquals("[true, false][false, true][true, true]", journal("EngineJNILib.setActive"));
        // Each bracket is one setPause call, in the same order as the setActive calls above.
        assertEquals("[false, false][true, true][false, true]", journal("EngineJNILib.setPause"));
        assertEquals(0, shadowOf(notifications).size());

        log.clear();
        // Added after b, which consumes.
        activity.addLifecycleListener(new Listener(log, "c", false));
        activity.onBackPressed();
        activity.onActivityResult(4, 0, null);
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        // b consumes back presses and results, so c never sees them, while the permission result
        // reaches all three listeners.
        assertEquals("[a.back, b.back, a.result4, b.result4, a.permission5, b.permission5, c.permission5]", log.toString());
    }

    @Test
    public void eventsFromOtherThreadsRunInOrderOnEngineThread() throws Exception {
        final EngineJNIActivity activity = start();
        final List<String> order = Collections.synchronizedList(new ArrayList<String>());
        // Posted from the test thread, so it is queued and runs on the thread named EngineThread.
        activity.runOnEngineThread(() -> {
            order.add("a on " + Thread.currentThread().getName());
            // On the engine thread itself a runnable runs at once.
            activity.runOnEngineThread(() -> order.add("inline"));
            order.add("a end");
        });
        // Queued behind a, so it runs only after a has ended, even though the inner call ran
        // inline.
        activity.runOnEngineThread(() -> order.add("b"));
        EngineHost.idleUntilEngineWaits();

        assertEquals("[a on EngineThread, inline, a end, b]", order.toString());
    }

    @Test
    public void viewSurfaceAndScreenChangesReachEngine() throws Exception {
        EngineJNIActivity activity = start();
        List<String> tasks = new ArrayList<>();
        activity.destroyView();
        // With no view, the task waits. It runs once createView makes a view, and it sees that
        // view present.
        activity.addPendingSurfaceTask(() -> tasks.add("view " + (activity.getGameView() != null)));
        EngineHost.idleUntilEngineWaits();
        assertNull(activity.getGameView());
        // destroyView also removed the view from the root layout.
        assertEquals(0, activity.getRootLayout().getChildCount());

        activity.createView(true);
        EngineHost.idleUntilEngineWaits();
        GameSurfaceView view = activity.getGameView();
        // The new view becomes the first child of the root layout.
        assertSame(view, activity.getRootLayout().getChildAt(0));
        assertEquals("[view true]", tasks.toString());

        SurfaceHolder holder = view.getHolder();
        // Surface callbacks are called by hand with format 1 and a 640 by 480 size. The engine
        // receives one surfaceCreated and a surfaceChanged with null, the format and the size.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 1, 640, 480);
        }
        assertEquals(1, EngineJournal.count("EngineJNILib.surfaceCreated"));
        assertEquals("[null, 1, 640, 480]", journal("EngineJNILib.surfaceChanged"));

        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        // Cutout insets of 1, 2, 3 and 4, which Insets.of takes as left, top, right and bottom,
        // reach onSafeAreaInsetsChanged in that order.
        activity.getRootLayout().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null)).build());
        activity.getRootLayout().getViewTreeObserver().dispatchOnGlobalLayout();
        EngineHost.idleUntilEngineWaits();
        assertEquals(1, EngineJournal.count("EngineJNILib.onOrientationChanged"));
        assertEquals("[1, 2, 3, 4]", journal("EngineJNILib.onSafeAreaInsetsChanged"));
        // After the global layout, the last reported keyboard height is 0.
        assertEquals("[0]", String.valueOf(asList(EngineJournal.last("EngineJNILib.onSoftKeyboardHeightChanged").args)));
    }

    @Test
    public void messageBoxesReportTheChosenButtonOrCancel() throws Exception {
        EngineJNIActivity activity = start();
        // With three buttons, clicking the neutral one reports index 2 for box 1.
        activity.showModalMessageBoxAsync(1, "Quit", "Sure?", new ArrayList<>(asList("Yes", "No", "Later")));
        EngineHost.idleUntilEngineWaits();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        activity.showModalMessageBoxAsync(2, "Info", "Done", new ArrayList<>(asList("OK")));
        EngineHost.idleUntilEngineWaits();
        // Cancelling reports -1 for box 2.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // Four choices show as a list, and clicking item 3 reports 3.
        activity.showModalMessageBoxAsync(3, "Pick", "one", new ArrayList<>(asList("a", "b", "c", "d")));
        EngineHost.idleUntilEngineWaits();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // The returned handle lets showModalMessageBoxAsyncStop dismiss box 4, which reports no
        // button, so the journal holds only three entries.
        Object box = activity.showModalMessageBoxAsync(4, "Wait", "...", new ArrayList<>(asList("OK", "No")));
        EngineHost.idleUntilEngineWaits();
        AlertDialog stopped = ShadowAlertDialog.getLatestAlertDialog();
        activity.showModalMessageBoxAsyncStop(box);
        EngineHost.idleUntilEngineWaits();

        assertFalse(stopped.isShowing());
        assertEquals("[1, 2][2, -1][3, 3]", journal("EngineJNIActivity.onMessageBoxButtonClicked"));
    }

    @Test
    public void textLabelHoldsFourBytesPerPixel() throws Exception {
        EngineJNIActivity activity = start();
        ByteBuffer label = activity.createTextLabel("Score", "sans-serif", 20, true, false, 64, 32, 1 | 16);
        // 64 by 32 pixels at 4 bytes each gives 64 * 32 * 4 = 8192 bytes, in native byte order.
        assertEquals(64 * 32 * 4, label.capacity());
        assertEquals(ByteOrder.nativeOrder(), label.order());
    }

    @Test
    public void urlShareAndEmailStartActivities() throws Exception {
        EngineJNIActivity activity = start();
        // An empty URL starts no activity.
        activity.openUrl("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.openUrl("https://example.com/game");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/game", view.getAction() + " " + view.getDataString());
        // With no files, a share is a plain text intent that carries the text as EXTRA_TEXT.
        activity.share("Hi", "", null, "text/plain", "", new ArrayList<String>());
        assertEquals("Hi", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        File log = new File(activity.getFilesDir(), "log.txt");
        // Files from the files and cache directories become content URIs under files/ and cache/
        // of the app's file provider, and are sent with ACTION_SEND_MULTIPLE.
        activity.share("Hi", "", null, "text/plain", "", new ArrayList<>(asList(log.getPath(), new File(activity.getCacheDir(), "a.png").getPath())));
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " [content://com.belvavik.application.emailfileprovider/files/log.txt, "
                + "content://com.belvavik.application.emailfileprovider/cache/a.png]",
                shared.getAction() + " " + shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        activity.sendEmailUsingSystemUI("Bug", "dev@example.com", "See log", false, new ArrayList<>(asList(log.getPath())));
        // Email goes through a wrapping intent. The attachment is inside its EXTRA_INTENT, again
        // as a content URI.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[content://com.belvavik.application.emailfileprovider/files/log.txt]",
                String.valueOf(email.getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        EngineJNIActivity activity = start();
        // Package name, version code and version name are read back from the app's manifest.
        assertEquals("com.belvavik.application 1 1.0", activity.getPackageName() + " " + activity.getVersionCode() + " " + activity.getVersionName());
        // A manifest meta-data value is returned as a string, here the Play services version
        // integer, and an unknown key gives null.
        assertEquals(String.valueOf(activity.getResources().getInteger(com.google.android.gms.common.R.integer.google_play_services_version)),
                activity.getApplicationManifestString("com.google.android.gms.version"));
        assertNull(activity.getApplicationManifestString("NO_SUCH_KEY"));
        // Display metrics match the activity's resources.
        EngineUtils.EngineDisplayMetrics metrics = activity.getDisplayMetrics();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels + "x" + dm.heightPixels + "@" + dm.densityDpi,
                metrics.widthPixels + "x" + metrics.heightPixels + "@" + metrics.densityDpi);
        // The internal data path is the files directory with a trailing slash.
        assertEquals(activity.getFilesDir().getAbsolutePath() + "/", activity.getInternalDataPath());
        assertTrue(activity.isInternetConnection());
        // With no active network, isInternetConnection is false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(activity.isInternetConnection());
    }

    /** getADID, then the main looper runs (it delivers the service connection) until the engine has the answer. */
    private static String adInfo(EngineJNIActivity activity) throws Exception {
        // The journal is cleared so only this request's answer is read. The loop polls up to 1000
        // times with 10 ms sleeps, so it gives up after about 10 seconds.
        EngineJournal.clear();
        activity.getADID();
        for (int i = 0; i < 1000 && EngineJournal.count("EngineJNILib.onAdInfoReceived") == 0; i++) {
            EngineHost.idleUntilEngineWaits();
            Thread.sleep(10);
        }
        return journal("EngineJNILib.onAdInfoReceived");
    }

    @Test
    public void advertisingIdWithoutPlayServicesComesFromTheServiceOrIsNullAfterThreeTries() throws Exception {
        EngineJNIActivity activity = start();
        String action = "com.google.android.gms.ads.identifier.service.START";
        // Binds the ad id service action to a Binder that replies with ad-1 for transaction code 1
        // and with the int 1 otherwise. The engine receives these as the id and true.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage("com.google.android.gms"), new ComponentName("com.google.android.gms", "AdId"), new Binder() {
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        if (code == 1) reply.writeString("ad-1"); else reply.writeInt(1);
                        return true;
                    }
                });
        assertEquals("[ad-1, true]", adInfo(activity));

        // Once the action can't be bound, the engine gets null and false after three attempts,
        // each logged under EngineJNIActivity.
        shadowOf(activity.getApplication()).declareActionUnbindable(action);
        assertEquals("[null, false]", adInfo(activity));
        assertEquals("Getting ADID, try #3 of 3", ShadowLog.getLogsForTag("EngineJNIActivity").stream()
                .filter(item -> item.msg.startsWith("Getting ADID")).reduce((first, second) -> second).get().msg);
    }

    @Test
    public void locksAndKeyboard() throws Exception {
        EngineJNIActivity activity = start();
        activity.setWakeLock(true);
        // The lock is read from the activity's wakeLock field by reflection.
        PowerManager.WakeLock wakeLock = ReflectionHelpers.getField(activity, "wakeLock");
        assertTrue(wakeLock.isHeld());
        activity.setWakeLock(false);
        assertFalse(wakeLock.isHeld());

        // Checks that the manifest requests CHANGE_WIFI_STATE before the wifi lock calls.
        assertTrue(asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains("android.permission.CHANGE_WIFI_STATE"));
        ShadowWifiManager wifi = shadowOf(activity.getApplicationContext().getSystemService(WifiManager.class));
        activity.setWifiLock(true);
        // Enabling twice still holds one lock, and one disable releases it.
        activity.setWifiLock(true);
        assertEquals(1, wifi.getActiveLockCount());
        activity.setWifiLock(false);
        assertEquals(0, wifi.getActiveLockCount());

        ShadowInputMethodManager keyboard = shadowOf(activity.getSystemService(InputMethodManager.class));
        activity.changeScreenKeyboardState(true);
        // Each keyboard change is checked only after idling the engine.
        EngineHost.idleUntilEngineWaits();
        assertTrue(keyboard.isSoftInputVisible());
        activity.changeScreenKeyboardState(false);
        EngineHost.idleUntilEngineWaits();
        assertFalse(keyboard.isSoftInputVisible());
    }

    /** An engine whose creation fails. */
    @Implements(EngineJNILib.class)
    public static class FailingEngine extends ShadowEngineJNILib {
        /**
         * Replaces EngineJNILib.create so that it throws, for the launch error test.
         */
        @Implementation
        protected static void create(EngineJNIActivity engineActivity, AssetManager assets, String bundlePath, String apkPath, boolean showFullscreenError) {
            throw new IllegalStateException("no engine");
        }
    }

    @Test
    @Config(shadows = FailingEngine.class)
    public void errorsAreReportedAndFailingEngineShowsLaunchError() throws Exception {
        EngineJournal.clear();
        // Built with Robolectric directly, so creation reaches the throwing create.
        EngineJNIActivity activity = Robolectric.buildActivity(EngineJNIActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The failure shows a dialog titled with the app name and Launch Error, with the exception
        // message as its text, and init is never called.
        assertEquals(activity.getString(R.string.app_name) + ": Launch Error", shadowOf(dialog).getTitle());
        assertEquals("no engine", shadowOf(dialog).getMessage());
        assertEquals(0, EngineJournal.count("EngineJNILib.init"));

        // Report params are appended to the native exception log as a map.
        activity.setExceptionReportParam("level", "3");
        activity.reportNativeException("boom");
        activity.logPrint(Log.WARN, "low memory");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EngineExceptionReporter");
        // The first log entry is the create failure, with the thrown exception attached.
        assertEquals("createJniApp failed", logs.get(0).msg);
        assertEquals("no engine", logs.get(0).throwable.getMessage());
        assertEquals(Log.ERROR + " Native exception: boom {level=3}", logs.get(1).type + " " + logs.get(1).msg);
        assertEquals(Log.WARN + " low memory", logs.get(2).type + " " + logs.get(2).msg);
    }

    @Test
    public void wallpaperAndFactories() throws Exception {
        EngineJNIActivity activity = start();
        // A 2 by 2 image built from four int pixels is saved through MediaStore under the given
        // display name.
        assertTrue(activity.installWallpaper("Castle", new int[]{-1, 0, 0, -1}, 2, 2));
        assertEquals("Castle", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        assertTrue(activity.createHTTP(5) != null && activity.createFBConnect() != null);
        // Without a games app id in the meta-data the default report service is made, and adding
        // APP_ID switches to PlayGamesReportService.
        assertTrue(activity.createGameReportService(6) instanceof DefaultGameReportService);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("com.google.android.gms.games.APP_ID", "42");
        assertTrue(activity.createGameReportService(6) instanceof PlayGamesReportService);
        EngineJNIVideo video = activity.createVideo();
        // The created video is tracked in the activity's videos list.
        assertTrue(activity.videos.contains(video));
    }
}
