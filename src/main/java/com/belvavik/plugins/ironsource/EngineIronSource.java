/*
 * Bridges a native engine object to the IronSource rewarded-video SDK. The native side constructs
 * it with a pointer, calls the request, show and test methods, and finally done(); each SDK call
 * is posted to the UI thread. RewardedVideoEventListener and the helper runnables feed SDK events
 * back through the notify methods, which switch to the engine thread and call the static natives
 * with the pointer. The rewarded and rewardRequested flags are the state shared with those
 * helpers.
 */
package com.belvavik.plugins.ironsource;

import android.content.Intent;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import engine.jni.annotation.NativeBinding;

@NativeBinding
public class EngineIronSource {
	private static final String TAG = "EngineIronSource";

	static final int REQUEST_FAILED = 0;
	static final int REQUEST_OK = 1;
	static final int REQUEST_PENDING = 2;

	static final int SHOW_FAILED = 0;
	static final int SHOW_OK = 1;
	static final int SHOW_PENDING = 2;

	/**
	 * Volatile because done() zeroes it while notify runnables read it on the engine thread; once
	 * it is zero, queued notifications are dropped instead of calling native code.
	 */
	private volatile long nativePointer;
	EngineJNIActivity activity;
	static Integer rewardStatus;
	/**
	 * Set once the engine has asked for a video; until then availability changes are stored and
	 * logged but not forwarded. It is read and written on the UI thread.
	 */
	boolean rewardRequested;

	/**
	 * Keeps the SDK's pause and resume in step with the activity; the other callbacks do nothing
	 * and return false.
	 */
	private EngineJNIActivity.LifecycleListener activityListener = new EngineJNIActivity.LifecycleListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onPause() {
			IronSource.onPause(activity);
		}

		@Override
	    public void onResume() {
			IronSource.onResume(activity);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			return false;
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		}

		@Override
		public boolean onBackPressed() {
			return false;
		}
	};

	/**
	 * Set by the rewarded callback and cleared when an ad opens; read after the close delay to
	 * choose SHOW_OK or SHOW_FAILED.
	 */
	volatile boolean rewarded = false;

	@NativeBinding
	public EngineIronSource(EngineJNIActivity activityParam, long nativePointerParam) throws Exception {
		activity = activityParam;
		nativePointer = nativePointerParam;
		// Read before anything is registered, so if the lookup throws, no lifecycle listener is
		// left behind.
		final String appKey = EngineUtils.getMetaDataOrThrow(activity, "IRONSOURCE_APP_KEY");
		activity.addLifecycleListener(activityListener);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The event listener is installed before init, so events raised during
				// initialisation already have a receiver.
				setListener();
				IronSource.init(activity, appKey,
					 IronSource.AD_UNIT.REWARDED_VIDEO);
				// The lifecycle listener's onResume may have fired before init ran, so the SDK is
				// resumed here when the activity is not paused.
				if (!activity.isPaused()) {
					IronSource.onResume(activity);
				}
			}
		});
	}

	final void notifyRequestResult(final int status) {
		activity.runOnEngineThread(new Runnable() {
			@Override
			public void run() {
				// Zero after done(): the native object may be gone, so the status is dropped.
				if (nativePointer != 0) {
					onRewardedVideoRequestResult(nativePointer, status);
				}
			}
		});
	}

	final void notifyShowResult(final int status) {
		activity.runOnEngineThread(new Runnable() {
			@Override
			public void run() {
				if (nativePointer != 0) {
					onRewardedVideoShowResult(nativePointer, status);
				}
			}
		});
	}

	final void notifyAdClosed() {
		activity.runOnEngineThread(new Runnable() {
			@Override
			public void run() {
				if (nativePointer != 0) {
					onRewardedVideoAdClosed(nativePointer);
				}
			}
		});
	}

	final void notifyAdOpened() {
		activity.runOnEngineThread(new Runnable() {
			@Override
			public void run() {
				if (nativePointer != 0) {
					onRewardedVideoAdOpened(nativePointer);
				}
			}
		});
	}

	private void setListener()
	{
		IronSource.setRewardedVideoListener(new RewardedVideoEventListener(this));
    }

	@NativeBinding
	public void requestRewardedVideo()
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rewardRequested = true;
				// Answers at once from current availability; if no video is ready yet, a later
				// availability change is still forwarded because the flag is now set.
				notifyRequestResult(IronSource.isRewardedVideoAvailable() ? REQUEST_OK : REQUEST_FAILED);
			}
		});
	}

	@NativeBinding
	public void showRewardedVideo(final String placementName) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (IronSource.isRewardedVideoAvailable()) {
					IronSource.showRewardedVideo(placementName);
				} else {
					// Nothing to show: the engine gets SHOW_PENDING rather than SHOW_FAILED, the
					// same code a show failure reports.
					notifyShowResult(SHOW_PENDING);
				}
			}
		});
	}

	@NativeBinding
	public void testIntegration() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IntegrationHelper.validateIntegration(activity);
			}
		});
	}

	@NativeBinding
	public void done() {
		// Zeroed before anything else, so notifications already queued for the engine thread find
		// zero and skip the native call.
		nativePointer = 0;
		activity.removeLifecycleListener(activityListener);
	}

	private static native void onRewardedVideoRequestResult(long nativePointer, int status);
	private static native void onRewardedVideoShowResult(long nativePointer, int status);
	private static native void onRewardedVideoAdClosed(long nativePointer);
	private static native void onRewardedVideoAdOpened(long nativePointer);
}
