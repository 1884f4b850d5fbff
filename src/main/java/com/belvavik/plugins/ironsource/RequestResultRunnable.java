package com.belvavik.plugins.ironsource;

import android.util.Log;

/**
 * rewarded holds the canShowAd value from the availability change, not a reward state.
 */
class RequestResultRunnable implements Runnable
{
	final RewardedVideoEventListener listener;
	final boolean rewarded;

	RequestResultRunnable(
			RewardedVideoEventListener inListener,
			boolean inRewarded)
	{
		listener = inListener;
		rewarded = inRewarded;
	}

	public void run() {
		// Available maps to 1 (request OK) and unavailable to 0 (request failed), matching the
		// encoding in requestRewardedVideo.
		EngineIronSource.rewardStatus = rewarded ? 1 : 0;
		// Native is told only when rewardRequested is set. Otherwise just the shared status is
		// updated.
		if (listener.outer.rewardRequested) {
			Log.i("EngineIronSource", "Calling onRewardedVideoRequestResult because requestRewardedVideo has been already called, status = " + EngineIronSource.rewardStatus);
			listener.outer.notifyRequestResult(EngineIronSource.rewardStatus);
		} else {
			Log.i("EngineIronSource", "Not calling onRewardedVideoRequestResult because requestRewardedVideo hasn't been called yet, status = " + EngineIronSource.rewardStatus);
		}
	}
}
