/*
 * Hosts a native game engine inside an Android activity. onCreate builds a FrameLayout root with a
 * placeholder SurfaceView, shows splash screens, loads the native libraries and starts a dedicated
 * engine thread. That thread loops over init, run and teardown, and recreates the engine on the UI
 * thread whenever run asks for a restart. The engine calls back through the NativeBinding methods
 * for views, text bitmaps, notifications, purchases, dialogs, device data and sharing: UI work is
 * posted with runOnUiThread, and work for the engine is queued in pendingEvents and drained by
 * executeEvents. Lifecycle changes reach the engine's active and pause flags, the registered
 * listeners and the videos only once engineRunning is set.
 */
package com.belvavik.application;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Process;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import engine.jni.annotation.NativeBinding;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belvavik.gamereportservice.EngineIGameReportService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EngineJNIActivity extends FragmentActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback, SurfaceHolder.Callback2, ComponentCallbacks2 {
	private static final String LOG_TAG = "EngineJNIActivity";

	/**
	 * deliverNotification reads this static weak reference to reach the current activity without
	 * keeping it reachable. onCreate sets it and onDestroy clears it.
	 */
	private static WeakReference<EngineJNIActivity> activeInstance;
	public static final int STATE_IDLE = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_RESTARTING = 2;
	public static final int STATE_EXITING = 3;

	/**
	 * Created while the activity is constructed on the main thread, so its posts run on the main
	 * looper. The orientation observer and the keyboard result receiver both deliver through
	 * main-thread handlers.
	 */
	protected final Handler mainHandler = new Handler();
	/**
	 * Toggled by setWakeLock, while screenWakeLock is only taken with a timeout by
	 * acquireScreenWakeLockTimed. Both are created in acquireWakeLocks and set to null by
	 * releaseWakeLocks.
	 */
	private PowerManager.WakeLock wakeLock;
	private PowerManager.WakeLock screenWakeLock;
	private WifiManager.WifiLock wifiLock;
	private EngineExceptionReporter exceptionReporter;
	private AlarmManager alarmManager;
	/**
	 * runOnEngineThread compares the current thread with this one to choose between running a task
	 * inline and queueing it.
	 */
	private Thread engineThread;
	private PushRegistration pushRegistration;
	private ResultReceiver keyboardResultReceiver;
	/**
	 * detectKeyboardWorkaround sets this on each focus gain. keyboardResultReceiver clears it
	 * after one hide-and-show cycle.
	 */
	private boolean needsKeyboardWorkaround;
	/**
	 * Only finishByUser sets this. onDestroy uses it to decide whether to release the wake locks
	 * before the process exits.
	 */
	private boolean exitedByUser;
	/**
	 * Never reset, so reportFullyDrawn is sent at most once per activity.
	 */
	private boolean fullyDrawnReported;
	/**
	 * The engine thread's restart path resets this, so the next engine's first frame removes the
	 * newly shown splash again.
	 */
	private boolean firstFrameRendered;
	private boolean notificationPermissionRequested;
	private EngineUtils.SplashScreens splashScreens;
	private SurfaceView surfaceView;
	public GameSurfaceView gameView;
	private LocalNotificationHelper localNotifications = new LocalNotificationHelper(this);
	List<EngineJNIVideo> videos = new ArrayList<>();
	private FrameLayout rootLayout = null;
	/**
	 * Starts true and tracks only the activity's resumed state, set even while the engine is not
	 * running. recreateEngine and deliverNotification read it.
	 */
	private boolean paused = true;
	private boolean started = false;
	/**
	 * Set after the first successful createEngine and cleared if a restart's createEngine fails.
	 * While false, the lifecycle callbacks return before touching listeners, videos or the engine.
	 */
	private boolean engineRunning = false;

	/**
	 * Creates the two locks but acquires neither. Because they are not reference counted, one
	 * release undoes any number of acquires.
	 */
	private void acquireWakeLocks() {
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "EngineJNIActivity");
		screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "EngineJNIActivity");
		wakeLock.setReferenceCounted(false);
		screenWakeLock.setReferenceCounted(false);
	}

	/**
	 * Each lock is released only if held and then dropped. After this, setWakeLock or
	 * acquireScreenWakeLockTimed would have no lock object to use.
	 */
	private void releaseWakeLocks() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
		if (screenWakeLock != null && screenWakeLock.isHeld()) {
			screenWakeLock.release();
		}
		screenWakeLock = null;
	}

	// Switches between fixed and sensor-driven orientation when the system auto-rotate setting changes.
	private final ContentObserver orientationObserver = new ContentObserver(mainHandler)
	{
		public boolean deliverSelfNotifications()
		{
			return true;
		}

		public void onChange(boolean selfChange)
		{
			onChange(selfChange, null);
		}

		public void onChange(boolean selfChange, Uri uri)
		{
			// A missing setting reads as 0, meaning auto-rotate off. For example, with auto-rotate
			// on and LANDSCAPE requested, the request becomes SENSOR_LANDSCAPE so both landscape
			// directions follow the sensor. Turning auto-rotate off maps it back. Any other
			// requested orientation is left unchanged.
			if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0)
			{
				if (EngineJNIActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					EngineJNIActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else if (EngineJNIActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					EngineJNIActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
			else if (EngineJNIActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
				EngineJNIActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (EngineJNIActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				EngineJNIActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	};
	/**
	 * Runnables queued for the engine thread by other threads. The list's own monitor guards every
	 * access.
	 */
	private final ArrayList<Runnable> pendingEvents = new ArrayList();

	/**
	 * Maps a store type id to the PurchaseStore class that createPurchaseService instantiates.
	 * registerStoreTypes fills it in onCreate.
	 */
	private HashMap<Integer, Class> storeTypes = new HashMap();
	/**
	 * Reused one-element pid array passed to getProcessMemoryInfo, so no array is allocated per
	 * call.
	 */
	private int[] memoryInfoArray = new int[1];
	private ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	/**
	 * Static, so registered handlers outlive any one activity, and handleRemoteMessage works while
	 * no activity exists.
	 */
	private static List<EngineJNIActivity.RemoteMessageHandler> remoteMessageHandlers = new ArrayList();
	private List<EngineJNIActivity.LifecycleListener> lifecycleListeners = new ArrayList();
	private List<EngineJNIActivity.PurchaseListener> purchaseListeners = new ArrayList();

	/**
	 * Tasks waiting for the next game view. createView runs them on the UI thread right after
	 * attaching the new view.
	 */
	private final ArrayList<Runnable> pendingSurfaceTasks = new ArrayList();

	/**
	 * A null info, a Play services exception or an I/O error all fall through to the AdIdProvider
	 * fallback.
	 */
	private AdIdProvider.AdIdInfo fetchAdvertisingId() {
		AdIdProvider.AdIdInfo adInfo;
		try {
			// This call blocks. The worker thread started by getADID makes it, not the UI thread.
			AdvertisingIdClient.Info playServicesInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
			if (playServicesInfo != null) {
				adInfo = new AdIdProvider.AdIdInfo(playServicesInfo.getId(), playServicesInfo.isLimitAdTrackingEnabled());
			} else {
				adInfo = null;
			}
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
			adInfo = null;
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			adInfo = null;
		} catch (IOException e) {
			e.printStackTrace();
			adInfo = null;
		}

		// The fallback is tried whenever the first query produced nothing. An exception there
		// makes the whole method return null.
		if (adInfo == null) {
			Log.i(LOG_TAG, "ADID info is empty, trying GooglePlayAdvertisingIdClient fallback");
			try {
				adInfo = AdIdProvider.getAdvertisingIdInfo(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		return adInfo;
	}

	/**
	 * The thread object is built here but started only after createEngine succeeds and
	 * EngineJNIFBConnect.initialize runs its callback. If createEngine fails, engineRunning stays
	 * false and the thread never starts.
	 */
	private void startEngineThread() {
		acquireWakeLocks();
		engineThread = new Thread(new Runnable() {
			public void run() {
				// Local monitor the engine thread waits on until the UI thread has finished
				// recreateEngine during a restart.
				Object lock = new Object();
				boolean restart;

				// EngineJNILib.run() returns true when the engine asks to be restarted.
				do {
					// A failed init destroys the native side and kills the process instead of
					// continuing into run.
					if (!EngineJNILib.init()) {
						Log.e(LOG_TAG, "Application init failed, closing");
						EngineJNILib.destroy();
						Process.killProcess(Process.myPid());
					}

					restart = EngineJNILib.run();
					// run returned false, meaning no restart. Listeners get the pause and stop
					// calls matching the activity's current phase, the thread sleeps 200 ms, and
					// then the process is killed.
					if (!restart) {
						EngineJNIActivity.this.stopListeners();

						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
						}

						Process.killProcess(Process.myPid());
					}

					if (!restart) {
						EngineJNIActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Log.i(LOG_TAG, "UI thread done");
								EngineJNILib.doneUiThread();
								Log.i(LOG_TAG, "UI thread done end");
							}
						});
						EngineJNILib.waitUiThreadDone();
						EngineJNILib.done();
						EngineJNILib.destroy();

						EngineJNIActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								EngineJNIActivity.this.finishByUser();
							}
						});
					} else {
						// Restart path. Before the native UI-thread teardown completes, the UI
						// thread shows the splash screens again and clears firstFrameRendered. The
						// engine thread meanwhile waits in waitUiThreadDone, then calls done and
						// destroy.
						Log.i(LOG_TAG, "restarting app...");

						EngineJNIActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								Log.i(LOG_TAG, "UI thread done");
								if (EngineJNIActivity.this.splashScreens == null) {
									EngineJNIActivity.this.showSplashScreens();
								}
								EngineJNIActivity.this.firstFrameRendered = false;

								EngineJNILib.doneUiThread();
								Log.i(LOG_TAG, "UI thread done end");
							}
						});
						EngineJNILib.waitUiThreadDone();
						EngineJNILib.done();
						EngineJNILib.destroy();

						Log.i(LOG_TAG, "Waiting for UI thread signal #2");
						// The engine thread holds lock while posting the recreate task. The
						// UI-side notify also synchronizes on lock, so it cannot run until wait
						// has released the monitor, and the wakeup cannot be lost.
						synchronized (lock) {
							EngineJNIActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									EngineJNIActivity.this.recreateEngine(new Runnable() {
										public void run() {
											synchronized (lock) {
												lock.notify();
												Log.i(LOG_TAG, "Signaled UI thread #2");
											}
										}
									});
								}
							});

							try {
								// Interrupting the engine thread here ends the whole process with
								// exit status 0.
								lock.wait();
							} catch (InterruptedException e) {
								Log.d(LOG_TAG, "System.exit(0) in init");
								System.exit(0);
							}
						}
						Log.i(LOG_TAG, "Waiting for UI thread signal #2 end");
					}
				} while (restart);

			}
		});
		engineThread.setName("EngineThread");

		// The first creation passes false for showFullscreenError, while restarts through
		// recreateEngine pass true.
		if (!createEngine(false)) {
			return;
		}

		engineRunning = true;

		// engineThread.start happens only inside this callback, after the Facebook connect setup.
		EngineJNIFBConnect.initialize(this, new Runnable() {
			public void run() {
				engineThread.start();
			}
		});
	}

	/**
	 * Runs on the UI thread during a restart. If the activity is currently resumed, the new engine
	 * is told it is active and unpaused, because onResume already ran for the previous engine. On
	 * failure, engineRunning is cleared and onCreateViewCallback is not run.
	 */
	private void recreateEngine(Runnable onCreateViewCallback) {
		if (!createEngine(true)) {
			engineRunning = false;
			return;
		}

		if (!paused) {
			EngineJNILib.setActive(true, false);
			EngineJNILib.setPause(false, false);
		}

		EngineJNIFBConnect.initialize(this, onCreateViewCallback);
	}

	/**
	 * Mirrors onPause and onStop for the listeners just before the process is killed, calling only
	 * the phases the activity is in at that moment.
	 */
	private void stopListeners() {
		if (!paused) {
			Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

			while (it.hasNext()) {
				EngineJNIActivity.LifecycleListener listener = it.next();
				listener.onPause();
			}
		}

		if (started) {
			Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

			while (it.hasNext()) {
				EngineJNIActivity.LifecycleListener listener = it.next();
				listener.onStop();
			}
		}
	}

	/**
	 * Handlers are asked in registration order and the first to return true stops the loop. The
	 * result is false when the list is empty or no handler claims the message.
	 */
	static boolean handleRemoteMessage(RemoteMessage msg) {
		Iterator<EngineJNIActivity.RemoteMessageHandler> it = remoteMessageHandlers.iterator();

		EngineJNIActivity.RemoteMessageHandler handler;
		do {
			if (!it.hasNext()) {
				return false;
			}

			handler = it.next();
		} while(!handler.onRemoteMessage(msg));

		return true;
	}

	public static void addRemoteMessageHandler(EngineJNIActivity.RemoteMessageHandler handler) {
		remoteMessageHandlers.add(handler);
	}

	/**
	 * Does nothing when the splash is already gone, so repeated first-frame calls do no harm.
	 */
	private void removeSplashView() {
		Log.d(LOG_TAG, "removeSplashView");
		if (splashScreens == null) {
			return;
		}

		splashScreens.remove();
		splashScreens = null;
	}

	/**
	 * Chooses the delivery route. With no activity, a collected one, or a paused one, the bundle
	 * becomes a system notification. A resumed activity instead forwards the type (default 0) and
	 * the user data string to the engine thread.
	 */
	public static void deliverNotification(Context context, Bundle bundle) {
		final int type = bundle.getInt("notificationType", 0);
		WeakReference<EngineJNIActivity> ref = activeInstance;
		if (ref == null) {
			LocalNotificationHelper.showNotification(context, bundle, type);
		} else {
			final EngineJNIActivity self = ref.get();
			if (self != null && self.isPaused()) {
				LocalNotificationHelper.showNotification(self, bundle, type);
			} else if (self != null) {
				final String data = bundle.getString("notificationUserData");
				self.runOnEngineThread(new Runnable() {
					public void run() {
						EngineJNILib.onNotificationReceived(type, data);
					}
				});
			} else {
				LocalNotificationHelper.showNotification(context, bundle, type);
			}

		}
	}

	public static void removeRemoteMessageHandler(EngineJNIActivity.RemoteMessageHandler handler) {
		remoteMessageHandlers.remove(handler);
	}

	/**
	 * Uses gameView, so it must run on the UI thread while a game view exists. Passing
	 * keyboardResultReceiver lets the show result drive the keyboard workaround.
	 */
	private void setSoftInputVisible(boolean visible) {
		InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if (m != null) {
			if (visible) {
				// A plain request that is refused is retried with SHOW_FORCED.
				if (!m.showSoftInput(gameView, 0, keyboardResultReceiver)) {
					m.showSoftInput(gameView, InputMethodManager.SHOW_FORCED, keyboardResultReceiver);
				}
			} else {
				m.hideSoftInputFromWindow(gameView.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Matches Build.BOARD against fixed board names, some only below or only from GINGERBREAD_MR1.
	 * It only ever sets the flag; clearing it is left to keyboardResultReceiver.
	 */
	private void detectKeyboardWorkaround() {
		if (Build.BOARD.equals("mecha") || Build.BOARD.equals("marvel") || Build.BOARD.equals("marvelc")) {
			needsKeyboardWorkaround = true;
		} else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 && Build.BOARD.equals("shooteru")) || Build.BOARD.equals("supersonic")) {
			needsKeyboardWorkaround = true;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1 && Build.BOARD.equals("inc")) {
			needsKeyboardWorkaround = true;
		}

	}

	/**
	 * The bundle path comes from the KD_OBB_PATH intent extra. Without that extra, the APK itself
	 * is the bundle and "assets/" is passed as the path prefix inside it. A given but missing OBB
	 * file ends the process. A creation exception is reported, shown in a dialog whose OK exits
	 * with status 1, and makes the method return false.
	 */
	private boolean createEngine(boolean showFullscreenError) {
		String bundlePath = getObbPath();
		String apkPath = null;
		if (bundlePath == null) {
			bundlePath = getApplicationPath();
			apkPath = "assets/";
		} else {
			File f = new File(bundlePath);
			if (!f.exists()) {
				Log.e(LOG_TAG, "OBB file '" + bundlePath + "' doesn't exist, quiting silently");
				Log.d(LOG_TAG, "System.exit(0) in init");
				System.exit(0);
			}
		}

		try {
			EngineJNILib.create(this, getAssets(), bundlePath, apkPath, showFullscreenError);
			return true;
		} catch (Throwable e) {
			exceptionReporter.reportException("createJniApp failed", e);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The title is the app label followed by ": Launch Error", and the message is the
			// exception's own message.
			builder.setTitle(this.getString(this.getApplicationInfo().labelRes) + ": Launch Error");
			builder.setMessage(e.getMessage());
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.exit(1);
				}
			});
			builder.create().show();
		}

		return false;
	}

	/**
	 * Replaces any current splash reference with a newly created one and shows it.
	 * onFirstFrameRendered removes it later through removeSplashView.
	 */
	public void showSplashScreens() {
		Log.d(LOG_TAG, "createSplashes");

		splashScreens = new EngineUtils.SplashScreens(this);
		if (splashScreens != null) {
			splashScreens.create();
			splashScreens.show();
		}
	}

	public void removeVideo(EngineJNIVideo video) {
		videos.remove(video);
	}

	public void disableInput() {
		EngineJNILib.setInputEnabled(false);
	}

	public void enableInput() {
		EngineJNILib.setInputEnabled(true);
	}

	public AlarmManager getAlarmManager() {
		return alarmManager;
	}

	public String getApplicationPath() {
		return this.getApplicationInfo().sourceDir;
	}

	public GameSurfaceView getGameView() {
		return gameView;
	}

	public FrameLayout getRootLayout() {
		return rootLayout;
	}

	public String getObbPath() {
		return getIntent().getStringExtra("KD_OBB_PATH");
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Marks the exit as deliberate before finishing, which changes how onDestroy cleans up.
	 */
	public void finishByUser() {
		exitedByUser = true;
		finish();
	}

	/**
	 * Every purchase listener gets the request code and data, with no early stop, unlike the
	 * lifecycle listeners in onActivityResult.
	 */
	public void dispatchActivityResult(int requestCode, Intent data) {
		Iterator<EngineJNIActivity.PurchaseListener> it = purchaseListeners.iterator();

		while (it.hasNext()) {
			EngineJNIActivity.PurchaseListener listener = it.next();
			listener.onPurchaseActivityResult(requestCode, data);
		}
	}

	public void dispatchPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {
		Iterator<EngineJNIActivity.PurchaseListener> it = purchaseListeners.iterator();

		while (it.hasNext()) {
			EngineJNIActivity.PurchaseListener listener = it.next();
			listener.onPurchasesUpdated(result, purchases);
		}
	}

	/**
	 * The add is posted to the UI thread, where the lifecycle callbacks iterate the list. A caller
	 * on another thread may therefore see the listener registered only a little later.
	 */
	public void addLifecycleListener(final EngineJNIActivity.LifecycleListener listener) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				lifecycleListeners.add(listener);
			}
		});
	}

	public void addPurchaseListener(final EngineJNIActivity.PurchaseListener listener) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				purchaseListeners.add(listener);
			}
		});
	}

	/**
	 * A second registration for the same type replaces the earlier class.
	 */
	public void registerStoreType(int type, Class implementorClass) {
		storeTypes.put(type, implementorClass);
	}

	/**
	 * All five type ids map to the same store class, so createPurchaseService builds the same
	 * implementation for any of them.
	 */
	public void registerStoreTypes() {
		registerStoreType(7, app.billing.GooglePurchaseService.class);
		registerStoreType(5, app.billing.GooglePurchaseService.class);
		registerStoreType(6, app.billing.GooglePurchaseService.class);
		registerStoreType(9, app.billing.GooglePurchaseService.class);
		registerStoreType(10, app.billing.GooglePurchaseService.class);
	}

	/**
	 * Reports and logs the exception, then shows a cancelable dialog. Its OK button finishes the
	 * activity without marking the exit as by user.
	 */
	public void reportJavaException(String message, Throwable e) {
		exceptionReporter.reportException(message, e);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Java Exception");
		builder.setMessage(message + "\n" + e.toString());
		builder.setCancelable(true);
		Log.e(LOG_TAG, "Java Exception : " + message + " : " + e.getMessage(), e);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	public void reportThrowable(Throwable e) {
		exceptionReporter.reportThrowable(e);
	}

	@NativeBinding
	public void cancelAllLocalNotifications() {
		localNotifications.cancelAll();
	}

	@NativeBinding
	public void cancelLocalNotification(int id) {
		localNotifications.cancel(id);
	}

	/**
	 * A local class carries the flag into the UI-thread task, since setSoftInputVisible needs the
	 * UI thread.
	 */
	@NativeBinding
	public void changeScreenKeyboardState(final boolean visible) {
		class KeyboardRunnable implements Runnable {
			public boolean visible;

			@Override
			public void run() {
				setSoftInputVisible(visible);
			}
		}

		KeyboardRunnable r = new KeyboardRunnable();
		r.visible = visible;
		runOnUiThread(r);
	}

	@NativeBinding
	public EngineJNIFBConnect createFBConnect() {
		return new EngineJNIFBConnect(this);
	}

	@NativeBinding
	public EngineIGameReportService createGameReportService(long instance) throws Exception {
		// Chooses the report service by whether the manifest metadata entry for the games app id
		// is present: absent gives the default service.
		return EngineUtils.getMetaData(this, "com.google.android.gms.games.APP_ID") == null ?
						new com.belvavik.gamereportservice.DefaultGameReportService(this, instance) :
						new com.belvavik.gamereportservice.PlayGamesReportService(this, instance);
	}

	@NativeBinding
	public EngineJNIHTTP createHTTP(long instance) {
		return new EngineJNIHTTP(this, instance);
	}

	@NativeBinding
	public int createLocalNotification(String body, int id, String action, String data) {
		// From Android 13 the tray needs the player's grant, which is asked for once; the answer
		// goes to the lifecycle listeners.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !notificationPermissionRequested
				&& ActivityCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
			notificationPermissionRequested = true;
			runOnUiThread(new Runnable() {
				public void run() {
					ActivityCompat.requestPermissions(EngineJNIActivity.this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
				}
			});
		}
		return localNotifications.createNotification(body, id, action, data);
	}

	@NativeBinding
	public EngineJNIPurchaseService createPurchaseService(long instance, int storeType, HashMap<String, String> config) throws Exception {
		Class implementorClass = storeTypes.get(storeType);
		if (implementorClass == null) {
			throw new Exception("Can't create Android store by type = " + storeType);
		} else {
			// The store class must declare a public constructor taking (EngineJNIActivity, long,
			// config's runtime class). With a HashMap config this is exactly HashMap, and a null
			// config throws a NullPointerException here.
			PurchaseStore store = (PurchaseStore)implementorClass.getConstructor(new Class[]{EngineJNIActivity.class, Long.TYPE, config.getClass()}).newInstance(new Object[]{this, instance, config});
			return new EngineJNIPurchaseService(this, store, storeType);
		}
	}

	@NativeBinding
	public ByteBuffer createTextLabel(String text, String name, float size, boolean bold, boolean italic, int width, int height, int alignment) {
		// Renders white, anti-aliased text onto a transparent ARGB_8888 bitmap of the given size
		// and returns its pixels in a direct buffer. Horizontal alignment uses bit 1 for center
		// and bit 2 for opposite, with bit 1 winning when both are set; otherwise alignment is
		// normal.
		int typefaceStyle = 0;
		if (bold) {
			typefaceStyle = typefaceStyle | Typeface.BOLD;
		}

		if (italic) {
			typefaceStyle |= Typeface.ITALIC;
		}

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(size);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.create(name, typefaceStyle));
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setARGB(255, 255, 255, 255);
		Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
		if ((alignment & 1) != 0) {
			layoutAlignment = Layout.Alignment.ALIGN_CENTER;
		} else if ((alignment & 2) != 0) {
			layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
		}

		StaticLayout staticLayout = new StaticLayout(text, textPaint, width, layoutAlignment, 1.0F, 0.0F, false);
		// Bit 16 aligns the text to the bottom, bit 32 centers it vertically.
		int dy = 0;
		if ((alignment & 16) != 0 || (alignment & 32) != 0) {
			// The top of the line just past the last line is the total text height. For example,
			// with height 64 and text height 40, bit 16 gives dy 24 and bit 32 gives dy 12. Bit 16
			// wins when both bits are set, and text taller than the bitmap gives a negative dy.
			int textHeight = staticLayout.getLineTop(staticLayout.getLineCount());
			if ((alignment & 16) != 0) {
				dy = height - textHeight;
			} else {
				dy = (height - textHeight) / 2;
			}
		}

		c.translate(0, dy);
		staticLayout.draw(c);
		// Four bytes per ARGB_8888 pixel. For example, a 128 by 32 label needs 16384 bytes, copied
		// in the platform's native byte order.
		ByteBuffer bb = ByteBuffer.allocateDirect(b.getWidth() * b.getHeight() * 4);
		bb.order(ByteOrder.nativeOrder());
		b.copyPixelsToBuffer(bb);
		return bb;
	}

	@NativeBinding
	public EngineJNIVideo createVideo() {
		EngineJNIVideo video = new EngineJNIVideo(this);
		videos.add(video);
		return video;
	}

	@NativeBinding
	public void createView(final boolean mayBeTranslucent) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (surfaceView != null) {
					getRootLayout().removeView(surfaceView);
					surfaceView = null;
				}

				if (gameView != null) {
					getRootLayout().removeView(gameView);
					gameView.getHolder().removeCallback(EngineJNIActivity.this);
					gameView = null;
				}

				gameView = new GameSurfaceView(EngineJNIActivity.this, EngineJNIActivity.this);
				gameView.getHolder().setFormat(mayBeTranslucent ? PixelFormat.RGBA_8888 : PixelFormat.RGBX_8888);
				getRootLayout().addView(gameView);
				gameView.setFocusableInTouchMode(true);
				gameView.setFocusable(true);
				gameView.requestFocus();
				gameView.getHolder().addCallback(EngineJNIActivity.this);

				// Tasks are copied out and the queue cleared under the lock, then run outside it.
				// A task that queues another surface task therefore leaves it for the next
				// createView.
				ArrayList<Runnable> executeTasks = new ArrayList();
				synchronized (pendingSurfaceTasks) {
					Iterator<Runnable> it = pendingSurfaceTasks.iterator();

					while (it.hasNext()) {
						Runnable task = it.next();
						executeTasks.add(task);
					}

					pendingSurfaceTasks.clear();
				}

				Iterator<Runnable> it = executeTasks.iterator();

				while(it.hasNext()) {
					Runnable task = it.next();
					task.run();
				}

			}
		});
	}

	/**
	 * Runs inline only on the engine thread. Any other caller queues the task and signals the
	 * engine, which drains the queue through executeEvents. While engineThread is still null,
	 * every call is queued.
	 */
	public void runOnEngineThread(Runnable runnable) {
		if (engineThread == Thread.currentThread()) {
			runnable.run();
		} else {
			synchronized (pendingEvents) {
				pendingEvents.add(runnable);
			}

			EngineJNILib.eventQueued();
		}
	}

	@NativeBinding
	public void destroyView() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (gameView != null) {
					getRootLayout().removeView(gameView);
					gameView.getHolder().removeCallback(EngineJNIActivity.this);
					gameView = null;
				}
			}
		});
	}

	/**
	 * Keeps the screen lock for at most 120000 ms, two minutes. It relies on acquireWakeLocks
	 * having run in startEngineThread.
	 */
	public void acquireScreenWakeLockTimed() {
		screenWakeLock.acquire(120000L);
	}

	@NativeBinding
	public void executeEvents() {
		synchronized (pendingEvents) {
			while (!pendingEvents.isEmpty()) {
				Runnable runnable = pendingEvents.remove(0);
				runnable.run();
			}

		}
	}

	public void removeLifecycleListener(final EngineJNIActivity.LifecycleListener listener) {
		runOnUiThread(new Runnable() {
			public void run() {
				lifecycleListeners.remove(listener);
			}
		});
	}

	@NativeBinding
	public void getADID() {
		(new Thread() {
			public void run() {
				AdIdProvider.AdIdInfo result = null;

				int i = 0;
				while (i < 3) {
					++i;
					Log.i(LOG_TAG, "Getting ADID, try #" + i + " of 3");
					result = EngineJNIActivity.this.fetchAdvertisingId();
					if (result != null) {
						break;
					}
				}

				final AdIdProvider.AdIdInfo gotInfo = result;
				EngineJNIActivity.this.runOnEngineThread(new Runnable() {
					public void run() {
						String adId = gotInfo != null ? gotInfo.getId() : null;
						boolean limited = gotInfo != null ? gotInfo.isLimitAdTrackingEnabled() : false;
						EngineJNILib.onAdInfoReceived(adId, limited);
					}
				});
			}
		}).start();
	}

	@NativeBinding
	public String getAndroidId() {
		// Reads the secure setting named android_id through the content resolver.
		return Settings.Secure.getString(getContentResolver(), "android_id");
	}

	@NativeBinding
	public String getApplicationManifestString(String key) {
		return EngineUtils.getMetaData(this, key);
	}

	@NativeBinding
	public String getBuildFingerprint() {
		return Build.FINGERPRINT;
	}

	@NativeBinding
	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	@NativeBinding
	public String getDeviceModel() {
		return Build.MODEL;
	}

	@NativeBinding
	public EngineUtils.EngineDisplayMetrics getDisplayMetrics() {
		return EngineUtils.getDisplayMetrics(this);
	}

	@NativeBinding
	EngineExceptionReporter getExceptionReporter() {
		return exceptionReporter;
	}

	@NativeBinding
	public long getFreeMemory() {
		// Refills the shared memoryInfo object; availMem is the system-wide available memory in
		// bytes.
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memoryInfo);
		return memoryInfo.availMem;
	}

	@NativeBinding
	public List<String> getInstalledApps() {
		List<String> apps = new ArrayList();
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < packs.size(); ++i) {
			PackageInfo p = packs.get(i);
			// Keeps only launchable packages that lack FLAG_SYSTEM and have FLAG_INSTALLED set.
			if (getPackageManager().getLaunchIntentForPackage(p.packageName) != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && (p.applicationInfo.flags & ApplicationInfo.FLAG_INSTALLED) != 0) {
				apps.add(p.packageName);
			}
		}

		return apps;
	}

	@NativeBinding
	public String getInstallerPackageName() {
		return getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
	}

	@NativeBinding
	public String getInternalDataPath() {
		try {
			// The path always ends with a slash. If getFilesDir throws, the error is reported and
			// the path is built from the system data directory, the package name and "files/".
			return getFilesDir().getAbsolutePath() + "/";
		} catch (Throwable e) {
			reportThrowable(e);
			return Environment.getDataDirectory().getAbsolutePath() + "/data/" + this.getPackageName() + "/files/";
		}
	}

	@NativeBinding
	public int getLaunchedFromNotificationType() {
		// 0 when the launching intent has no notification type extra.
		return getIntent().getIntExtra("notificationType", 0);
	}

	@NativeBinding
	public String getLaunchedFromNotificationUserData() {
		return getIntent().getStringExtra("notificationUserData");
	}

	@NativeBinding
	public int getOpenGLESVersion() {
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return 0;
		} else {
			ConfigurationInfo info = am.getDeviceConfigurationInfo();
			return info.reqGlEsVersion;
		}
	}

	@Override
	@NativeBinding
	public String getPackageName() {
		// Returns the application context's package name rather than the activity's own.
		return getApplicationContext().getPackageName();
	}

	@NativeBinding
	public long getProcessMemoryUsage() {
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		// getTotalPss reports kilobytes, so it is scaled to bytes. For example, 51200 KB becomes
		// 52428800.
		memoryInfoArray[0] = Process.myPid();
		Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(memoryInfoArray);
		return (long)infos[0].getTotalPss() * 1024L;
	}

	@NativeBinding
	public int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}

	@NativeBinding
	public String getSystemLocaleId() {
		// For example, "en-US". A locale with no country gives a trailing hyphen, as in "en-".
		return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
	}

	@NativeBinding
	public int getVersionCode() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			// -1 stands for a package that could not be found.
			return pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@NativeBinding
	public String getVersionName() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			// null stands for a package that could not be found.
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void removePurchaseListener(final EngineJNIActivity.PurchaseListener listener) {
		runOnUiThread(new Runnable() {
			public void run() {
				purchaseListeners.remove(listener);
			}
		});
	}

	@NativeBinding
	public boolean installWallpaper(String description, int[] pixels, int width, int height) {
		// pixels must hold at least width times height entries. The bitmap is inserted as a media
		// store image, and the result is true when the insert returned a URI.
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		return MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, description, null) != null;
	}

	@NativeBinding
	public boolean isInternetConnection() {
		return EngineUtils.isNetworkAvailable(getApplicationContext());
	}

	public void showRootLayout() {
		// Sets the root layout as the content view again, the same call onCreate makes.
		setContentView(rootLayout);
	}

	@NativeBinding
	public void logPrint(int level, String message) {
		exceptionReporter.log(level, message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Lifecycle listeners are asked first, until one consumes the result. The purchase
		// listeners then always receive it, whether or not a listener consumed it.
		Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

		// Stops at the first listener that consumes the result.
		while (it.hasNext() && !it.next().onActivityResult(requestCode, resultCode, data))
		{
			;
		}

		dispatchActivityResult(requestCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * super is never called, so back does nothing unless some lifecycle listener returns true for
	 * it.
	 */
	public void onBackPressed() {
		Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

		EngineJNIActivity.LifecycleListener listener;
		do {
			if (!it.hasNext()) {
				return;
			}

			listener = it.next();
		} while (!listener.onBackPressed());

	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.w(LOG_TAG, "activity onConfigurationChanged");

		// The engine hears about the change on its own thread; the new configuration itself is not
		// passed along.
		this.runOnEngineThread(new Runnable() {
			public void run() {
				EngineJNILib.onOrientationChanged();
			}
		});
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before anything else, so createPurchaseService can find the store classes as
		// soon as the engine runs.
		registerStoreTypes();
		FirebaseApp.initializeApp(this);

		activeInstance = new WeakReference(this);
		exceptionReporter = new EngineExceptionReporter(this);
		LocalNotificationHelper.handleLaunchIntent(getIntent());
		// Watches the auto-rotate setting, and the immediate onChange applies its current value to
		// the requested orientation.
		getContentResolver().registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true, orientationObserver);
		orientationObserver.onChange(true);
		EngineUtils.setFullscreen(this);
		alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		pushRegistration = new PushRegistration(this);
		EngineUtils.enableCutoutMode(this);
		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);
		// Placeholder view that the engine's first createView call removes.
		surfaceView = new SurfaceView(this);
		rootLayout.addView(surfaceView);
		// Cutout safe-area insets are forwarded only on API 28 and later, and only when the insets
		// report a cutout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			rootLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
					DisplayCutout cutout = insets.getDisplayCutout();
					if (cutout != null) {
						final int left = cutout.getSafeInsetLeft();
						final int top = cutout.getSafeInsetTop();
						final int right = cutout.getSafeInsetRight();
						final int bottom = cutout.getSafeInsetBottom();
						runOnEngineThread(new Runnable() {
							public void run() {
								EngineJNILib.onSafeAreaInsetsChanged(left, top, right, bottom);
							}
						});
					}
					// The insets are returned unchanged, so the normal view handling still runs.
					return insets;
				}
			});
		}

		// RESULT_SHOWN means the keyboard was just shown. On the listed boards it is hidden and
		// shown once more. The flag is cleared so this happens once, until
		// detectKeyboardWorkaround sets it again on the next focus gain.
		keyboardResultReceiver = new ResultReceiver(new Handler()) {
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				super.onReceiveResult(resultCode, resultData);
				switch(resultCode) {
					case InputMethodManager.RESULT_UNCHANGED_SHOWN:
						return;
					case InputMethodManager.RESULT_UNCHANGED_HIDDEN:
						return;
					case InputMethodManager.RESULT_SHOWN:
						if (!needsKeyboardWorkaround) {
							return;
						}

						Log.d(LOG_TAG, "HTC keyboard workaround");
						needsKeyboardWorkaround = false;
						setSoftInputVisible(false);
						setSoftInputVisible(true);
						Log.d(LOG_TAG, "HTC keyboard workaround end");
						return;
					case InputMethodManager.RESULT_HIDDEN:
						return;
				}
			}
		};
		// Reports the height covered by the soft keyboard whenever the layout changes.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			public void onGlobalLayout() {
				// The keyboard height is the root view height minus the bottom of the visible
				// frame. For example, 2400 minus 1500 gives 900. With no keyboard, any area below
				// the visible frame is still counted. Nothing is sent until a game view exists.
				int rootHeight = EngineJNIActivity.this.rootLayout.getRootView().getHeight();
				Rect r = new Rect();
				EngineJNIActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				final int keyboardHeight = rootHeight - r.bottom;
				if (EngineJNIActivity.this.gameView != null) {
					EngineJNIActivity.this.runOnEngineThread(new Runnable() {
						public void run() {
							EngineJNILib.onSoftKeyboardHeightChanged(keyboardHeight);
						}
					});
				}

			}
		});
		String obbPath = getObbPath();
		// An unreadable OBB file finishes the activity without starting the engine. exitedByUser
		// stays false, and onDestroy then exits the process.
		if (obbPath != null && !(new File(obbPath)).canRead()) {
			finish();
		} else {
			showSplashScreens();

			try {
				// The native libraries must be loaded before startEngineThread creates the engine.
				// Any throwable here is shown through reportJavaException.
				EngineJNILib.loadLibraries();
				startEngineThread();
			} catch (Throwable ex) {
				reportJavaException("Activity init: ", ex);
			}
		}
	}

	/**
	 * Both branches end the process with System.exit(0). The only difference is that a deliberate
	 * exit through finishByUser also releases the wake locks. The engine gets a close message only
	 * if it was running.
	 */
	protected void onDestroy() {
		activeInstance = null;

		if (engineRunning) {
			EngineJNILib.setCloseMessage();
		}

		if (!exitedByUser) {
			Log.w(LOG_TAG, "done onDestroy(), exitedByUser = false");
			super.onDestroy();
			System.exit(0);
		} else {
			Log.w(LOG_TAG, "onDestroy()");
			releaseWakeLocks();

			super.onDestroy();

			Log.w(LOG_TAG, "done onDestroy()");
			System.exit(0);
		}
	}

	@NativeBinding
	public void onFirstFrameRendered() {
		if (!firstFrameRendered) {
			firstFrameRendered = true;
			this.runOnUiThread(new Runnable() {
				public void run() {
					removeSplashView();
				}
			});
		}

		if (!fullyDrawnReported) {
			fullyDrawnReported = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							reportFullyDrawn();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	public void onNewIntent(Intent intent) {
		// Intents carrying a notification type go to the engine, and super is skipped for them.
		// setIntent is not called, so the getLaunchedFromNotification getters keep reading the
		// original launch intent.
		if (intent.getExtras() != null && intent.getExtras().get("notificationType") != null) {
			LocalNotificationHelper.handleLaunchIntent(intent);
			final int type = intent.getIntExtra("notificationType", 0);
			final String data = intent.getStringExtra("notificationUserData");
			runOnEngineThread(new Runnable() {
				public void run() {
					EngineJNILib.onNotificationReceived(type, data);
				}
			});
		} else {
			super.onNewIntent(intent);
		}
	}

	protected void onPause() {
		super.onPause();
		Log.w(LOG_TAG, "activity onPause");
		// Set before the engineRunning check, so recreateEngine and deliverNotification still see
		// the pause while the engine is down.
		paused = true;

		if (!engineRunning) {
			return;
		}

		// Order: listeners first, then the engine's active and pause flags, then the videos.
		Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

		while (it.hasNext()) {
			EngineJNIActivity.LifecycleListener listener = it.next();
			listener.onPause();
		}

		Log.d(LOG_TAG, "setActive(false)");
		EngineJNILib.setActive(false, true);
		Log.d(LOG_TAG, "setActive(false) end");
		Log.d(LOG_TAG, "setPause(true)");
		EngineJNILib.setPause(true, true);
		Log.d(LOG_TAG, "setPause(true) end");
		Iterator<EngineJNIVideo> videoIt = videos.iterator();

		while (videoIt.hasNext()) {
			EngineJNIVideo video = videoIt.next();
			video.onActivityPause();
		}

	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

		while (it.hasNext()) {
			EngineJNIActivity.LifecycleListener listener = it.next();
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	protected void onResume() {
		Log.w(LOG_TAG, "activity onResume");
		super.onResume();

		// Cleared before the engineRunning check, for the same reason paused is set early in
		// onPause.
		paused = false;
		if (!engineRunning) {
			return;
		}

		Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

		while (it.hasNext()) {
			EngineJNIActivity.LifecycleListener listener = it.next();
			listener.onResume();
		}

		Log.d(LOG_TAG, "setActive(true)");
		// The second argument is true only once the splash screens are gone.
		EngineJNILib.setActive(true, splashScreens == null);
		Log.d(LOG_TAG, "setActive(true) end");
		Log.d(LOG_TAG, "setPause(false)");
		EngineJNILib.setPause(false, splashScreens == null);
		Log.d(LOG_TAG, "setPause(false) end");
		Iterator<EngineJNIVideo> videoIt = videos.iterator();

		while (videoIt.hasNext()) {
			EngineJNIVideo video = videoIt.next();
			video.onActivityResume();
		}

	}

	protected void onStart() {
		super.onStart();
		started = true;
		if (engineRunning) {

			// Clears every notification this app has in the tray each time the activity starts
			// with the engine running. A failure is reported and otherwise ignored.
			NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				try {
					notificationManager.cancelAll();
				} catch (Throwable e) {
					this.reportThrowable(e);
					e.printStackTrace();
				}
			}

			Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

			while (it.hasNext()) {
				EngineJNIActivity.LifecycleListener listener = it.next();
				listener.onStart();
			}

		}
	}

	protected void onStop() {
		super.onStop();
		// Cleared before the engineRunning check so that stopListeners sees the true phase.
		started = false;
		if (engineRunning) {
			Iterator<EngineJNIActivity.LifecycleListener> it = lifecycleListeners.iterator();

			while (it.hasNext()) {
				EngineJNIActivity.LifecycleListener listener = it.next();
				listener.onStop();
			}

		}
	}

	/**
	 * Only logs the trim level by name; no memory is freed here and the engine is not told.
	 */
	public void onTrimMemory(int level) {
		String levelS;
		switch(level) {
			case TRIM_MEMORY_RUNNING_MODERATE:
				levelS = "TRIM_MEMORY_RUNNING_MODERATE";
				break;
			case TRIM_MEMORY_RUNNING_LOW:
				levelS = "TRIM_MEMORY_RUNNING_LOW";
				break;
			case TRIM_MEMORY_RUNNING_CRITICAL:
				levelS = "TRIM_MEMORY_RUNNING_CRITICAL";
				break;
			case TRIM_MEMORY_UI_HIDDEN:
				levelS = "TRIM_MEMORY_UI_HIDDEN";
				break;
			case TRIM_MEMORY_BACKGROUND:
				levelS = "TRIM_MEMORY_BACKGROUND";
				break;
			case TRIM_MEMORY_MODERATE:
				levelS = "TRIM_MEMORY_MODERATE";
				break;
			case TRIM_MEMORY_COMPLETE:
				levelS = "TRIM_MEMORY_COMPLETE";
				break;
			default:
				levelS = "<unknown>";
		}

		Log.w(LOG_TAG, "onTrimMemory(" + levelS + ")");
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(LOG_TAG, "hasFocus = " + hasFocus);
		if (hasFocus) {
			// Re-arms the keyboard workaround on every focus gain.
			detectKeyboardWorkaround();
		}

		super.onWindowFocusChanged(hasFocus);
		Iterator<EngineJNIVideo> it = videos.iterator();

		while (it.hasNext()) {
			EngineJNIVideo video = it.next();
			video.onWindowFocusChanged(hasFocus);
		}

		if (hasFocus) {
			// Immersive mode is applied again on each focus gain, after the videos have been told
			// about the change.
			EngineUtils.setImmersiveMode(getWindow().getDecorView());
		}

	}

	@NativeBinding
	public void openUrl(final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (url != null && url.length() != 0) {
					try {
						Log.i(LOG_TAG, "Opening URL '" + url + "'");
						Uri uri = Uri.parse(url);
						Intent intent = null;
						String ean;
						if (uri.getScheme().equals("nookapps")) {
							ean = uri.getQueryParameter("ean");
							if (ean != null) {
								intent = new Intent();
								intent.setAction("com.bn.sdk.shop." + uri.getHost());
								intent.setData(null);
								intent.putExtra("product_details_ean", ean);
							}
						} else if (uri.getScheme().equals("bazaar")) {
							intent = new Intent("android.intent.action.VIEW", uri);
							// This scheme's VIEW intent is pinned to the single package named
							// here.
							intent.setPackage("com.farsitel.bazaar");
						}

						if (intent == null) {
							intent = new Intent("android.intent.action.VIEW", uri);
						}

						startActivity(intent);
					} catch (Exception e) {
						reportThrowable(e);
						e.printStackTrace();
					}

				}
			}
		});
	}

	@NativeBinding
	public void registerForPushNotifications() {
		// Registration runs on the UI thread through the PushRegistration object created in
		// onCreate.
		runOnUiThread(new Runnable() {
			public void run() {
				pushRegistration.register();
			}
		});
	}

	@NativeBinding
	public void reportNativeException(String message) {
		exceptionReporter.reportNativeException(message);
	}

	@NativeBinding
	public void reportNativeNonFatalException(String message) {
		exceptionReporter.reportNativeNonFatalException(message);
	}

	@NativeBinding
	public void sendEmailUsingSystemUI(String subject, String email, String text, boolean html, ArrayList<String> attachments) throws IOException {
		Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
		emailIntent.setType("message/rfc822");
		String[] recipients = new String[]{email};
		// This second setType replaces the first, so the type ends up as text/html or plain/text.
		emailIntent.setType(html ? "text/html" : "plain/text");
		emailIntent.putExtra("android.intent.extra.EMAIL", recipients);
		emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
		emailIntent.putExtra("android.intent.extra.TEXT", text);
		// attachments must be non-null. Each file is turned into a content URI from the email file
		// provider's authority.
		if (!attachments.isEmpty()) {
			ArrayList<Uri> uris = new ArrayList();

			for (String fileName : attachments) {
				uris.add(androidx.core.content.FileProvider.getUriForFile(this, EngineEmailFileProvider.getAuthority(this), new File(fileName)));
			}

			emailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
		}

		try {
			// Without any app that can handle the chooser, the error is reported and a toast is
			// shown instead.
			startActivity(Intent.createChooser(emailIntent, "Choose an email client from..."));
		} catch (ActivityNotFoundException e) {
			reportThrowable(e);
			Toast.makeText(this, "No email client installed.", Toast.LENGTH_LONG).show();
		}

	}

	@NativeBinding
	public void setExceptionReportParam(String name, String value) {
		exceptionReporter.setParam(name, value);
	}

	@NativeBinding
	public void setWakeLock(boolean acquire) {
		// wakeLock exists only between startEngineThread and onDestroy.
		if (acquire) {
			wakeLock.acquire();
		} else {
			wakeLock.release();
		}
	}

	@NativeBinding
	public void setWifiLock(boolean acquire) {
		Log.i(LOG_TAG, "setWifiLock : " + acquire);
		// The lock is created once, tagged with the package name and not reference counted. The
		// isHeld checks make repeated acquire or release calls harmless.
		WifiManager wm = (WifiManager)getApplicationContext().getSystemService("wifi");
		if (wm == null) {
			return;
		}
		if (wifiLock == null) {
			wifiLock = wm.createWifiLock(getPackageName());
			wifiLock.setReferenceCounted(false);
		}

		if (acquire) {
			if (!wifiLock.isHeld()) {
				// Asks Wi-Fi to reconnect before the lock is taken.
				wm.reconnect();
				wifiLock.acquire();
			}
		} else if (wifiLock.isHeld()) {
			wifiLock.release();
		}

	}

	/**
	 * The intent is built on the calling thread and started on the UI thread. A non-empty files
	 * list is stored under the same STREAM key, so it replaces attach, and is sent with
	 * SEND_MULTIPLE as URIs of the file provider.
	 */
	@NativeBinding
	public void share(final String text, final String subject, String attach, final String textType, final String title, ArrayList<String> files) throws IOException {
		final Intent shareIntent = new Intent();
		shareIntent.setAction("android.intent.action.SEND");
		if ("text/html".equals(textType)) {
			// Html.fromHtml turns the markup into styled text for the receiving app.
			shareIntent.putExtra("android.intent.extra.TEXT", Html.fromHtml(text));
		} else {
			shareIntent.putExtra("android.intent.extra.TEXT", text);
		}

		if (subject != null && subject.length() > 0) {
			shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
		}

		shareIntent.setType(textType);
		if (attach != null && attach.length() > 0) {
			shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse(attach));
		}

		// files must be non-null.
		if (files.size() > 0) {
			ArrayList<Uri> uris = new ArrayList();

			for (String file : files) {
				uris.add(androidx.core.content.FileProvider.getUriForFile(this, EngineEmailFileProvider.getAuthority(this), new File(file)));
			}

			shareIntent.setAction("android.intent.action.SEND_MULTIPLE");
			shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
		}

		runOnUiThread(new Runnable() {
			public void run() {
				if (title != null && title.length() > 0) {
					startActivity(Intent.createChooser(shareIntent, title));
				} else {
					startActivity(shareIntent);
				}

			}
		});
	}

	@NativeBinding
	public int showModalMessageBox(String title, String message, String btnOkText, String btnCancelText, String btnAdditionalText) throws Exception {
		throw new Exception("showModalMessageBox must not be used");
	}

	@NativeBinding
	public Object showModalMessageBoxAsync(long callbackId, final String title, final String message, final ArrayList<String> items) throws Exception {
		class MessageBoxRunnable implements Runnable {
			public EngineJNIActivity.MessageBoxHolder holder;
			public int selectedButton;

			private MessageBoxRunnable() {
				holder = new EngineJNIActivity.MessageBoxHolder();
				selectedButton = -1;
			}

			public void run() {
				// With three or fewer items, items.get(0) is read for the positive button, so at
				// least one item is needed.
				final int itemCount = items.size();
				// Up to three items become dialog buttons, more are shown as a list.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For list dialogs, which is the item index. For button dialogs, positive,
						// negative and neutral map to 0, 1 and 2. A dialog cancelled with back
						// keeps -1.
						if (itemCount > 3) {
							selectedButton = which;
						} else {
							switch(which) {
								case DialogInterface.BUTTON_NEUTRAL:
									selectedButton = 2;
									return;
								case DialogInterface.BUTTON_NEGATIVE:
									selectedButton = 1;
									return;
								case DialogInterface.BUTTON_POSITIVE:
									selectedButton = 0;
							}
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(EngineJNIActivity.this);
				if (itemCount <= 3) {
					builder.setTitle(title);
					builder.setMessage(message);
				} else {
					builder.setTitle(title + ": " + message);
					builder.setItems(items.toArray(new CharSequence[items.size()]), listener);
				}

				final AlertDialog dialog = builder.create();
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dismissed) {
						holder.dialog = null;
						// callbackId is checked on the UI thread and again on the engine thread. A
						// showModalMessageBoxAsyncStop call between the two checks still
						// suppresses the callback.
						if (holder.callbackId != 0L) {
							EngineJNIActivity.this.runOnEngineThread(new Runnable() {
								public void run() {
									if (holder.callbackId != 0L) {
										EngineJNIActivity.onMessageBoxButtonClicked(holder.callbackId, selectedButton);
									}

								}
							});
						}

					}
				});
				if (itemCount <= 3) {
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, items.get(0), listener);
					if (itemCount > 1) {
						dialog.setButton(DialogInterface.BUTTON_NEGATIVE, items.get(1), listener);
					}

					if (itemCount > 2) {
						dialog.setButton(DialogInterface.BUTTON_NEUTRAL, items.get(2), listener);
					}
				}

				dialog.show();
				// Stored only after show, so a stop that runs before this task finds no dialog to
				// dismiss.
				holder.dialog = dialog;
			}
		}

		MessageBoxRunnable runnable = new MessageBoxRunnable();
		runnable.holder.callbackId = callbackId;
		runOnUiThread(runnable);
		return runnable.holder;
	}

	@NativeBinding
	public void showModalMessageBoxAsyncStop(Object messageBoxHandle) throws Exception {
		final EngineJNIActivity.MessageBoxHolder holder = (EngineJNIActivity.MessageBoxHolder)messageBoxHandle;
		// Clearing the id first means the dismissal triggered here reports no button to the
		// engine.
		holder.callbackId = 0L;
		runOnUiThread(new Runnable() {
			public void run() {
				if (holder.dialog != null) {
					holder.dialog.dismiss();
					holder.dialog = null;
				}

			}
		});
	}

	public void startManagingCursor(Cursor c) {
		// Passed to the platform only below Honeycomb; on later versions these calls do nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			super.startManagingCursor(c);
		}

	}

	public void stopManagingCursor(Cursor c) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			super.stopManagingCursor(c);
		}

	}

	/**
	 * The surface callbacks arrive on the UI thread and hand the game view's Surface straight to
	 * the native side.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(LOG_TAG, "surfaceChanged called format = " + format + " width = " + width + " height = " + height);
		EngineJNILib.surfaceChanged(holder.getSurface(), format, width, height);
		Log.d(LOG_TAG, "surfaceChanged end");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(LOG_TAG, "surfaceCreated(SurfaceHolder holder)");
		EngineJNILib.surfaceCreated(holder.getSurface());
		Log.d(LOG_TAG, "surfaceCreated end");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(LOG_TAG, "surfaceDestroyed(SurfaceHolder holder) isSurfaceValid = " + holder.getSurface().isValid());
		EngineJNILib.surfaceDestroyed(holder.getSurface());
		Log.d(LOG_TAG, "surfaceDestroyed end");
	}

	public void surfaceRedrawNeeded(SurfaceHolder holder) {
		Log.d(LOG_TAG, "surfaceRedrawNeeded");
		EngineJNILib.surfaceRedrawNeeded(holder.getSurface());
		Log.d(LOG_TAG, "surfaceRedrawNeeded end");
	}

	public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable drawingFinished) {
		Log.d(LOG_TAG, "surfaceRedrawNeededAsync");
		// The native side receives drawingFinished and is responsible for running it once drawing
		// is done.
		EngineJNILib.surfaceRedrawNeededAsync(holder.getSurface(), drawingFinished);
	}

	static native void onMessageBoxButtonClicked(long callbackId, int button);

	/**
	 * The task runs on the UI thread right after the next createView attaches a new game view.
	 */
	public void addPendingSurfaceTask(Runnable task) {
		synchronized (pendingSurfaceTasks) {
			pendingSurfaceTasks.add(task);
		}
	}

	public interface PurchaseListener {
		void onPurchaseActivityResult(int requestCode, Intent data);

		void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases);
	}

	/**
	 * For the boolean methods, returning true consumes the event and later listeners are skipped.
	 * The void methods go to every listener.
	 */
	public interface LifecycleListener {
		void onStart();

		void onStop();

		boolean onActivityResult(int requestCode, int resultCode, Intent data);

		boolean onBackPressed();

		void onPause();

		void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

		void onResume();
	}

	/**
	 * Both fields are volatile because the engine thread and the UI thread each write and read
	 * them.
	 */
	public static class MessageBoxHolder {
		public volatile AlertDialog dialog;
		public volatile long callbackId;
	}

	/**
	 * Returning true claims the message and stops handleRemoteMessage from asking later handlers.
	 */
	public interface RemoteMessageHandler {
		boolean onRemoteMessage(RemoteMessage message);
	}
}
