/*
 * Handles an availability change on the UI thread: stores it as a request status and forwards it
 * to the engine only when the engine has already requested a video.
 */
package com.belvavik.plugins.ironsource;

import android.util.Log;

class RequestResultRunnable implements Runnable
{
	final RewardedVideoEventListener listener;
	final boolean available;

	RequestResultRunnable(
			RewardedVideoEventListener inListener,
			boolean inAvailable)
	{
		listener = inListener;
		available = inAvailable;
	}

	public void run() {
		// The same encoding as in requestRewardedVideo.
		EngineIronSource.rewardStatus = available ? EngineIronSource.REQUEST_OK : EngineIronSource.REQUEST_FAILED;
		// Example: availability true before any request only stores REQUEST_OK; the engine learns
		// of it by calling requestRewardedVideo, which checks availability itself.
		if (listener.outer.rewardRequested) {
			Log.i("EngineIronSource", "Calling onRewardedVideoRequestResult because requestRewardedVideo has been already called, status = " + EngineIronSource.rewardStatus);
			listener.outer.notifyRequestResult(EngineIronSource.rewardStatus);
		} else {
			Log.i("EngineIronSource", "Not calling onRewardedVideoRequestResult because requestRewardedVideo hasn't been called yet, status = " + EngineIronSource.rewardStatus);
		}
	}
}
