package com.belvavik.plugins.ironsource;

import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.belvavik.plugins.ironsource.RewardedVideoListener;

/**
 * Receives SDK callbacks. Every report to native goes through the notify methods on outer, which
 * re-post to the engine thread.
 */
class RewardedVideoEventListener implements RewardedVideoListener {
	final EngineIronSource outer;

	RewardedVideoEventListener(EngineIronSource engineIronSource) {
		outer = engineIronSource;
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean canShowAd) {
		Log.i(TAG, "onRewardedVideoAvailabilityChanged : available = " + canShowAd);
		outer.activity.runOnUiThread(new RequestResultRunnable(this, canShowAd));
	}

	@Override
	public void onRewardedVideoAdStarted() {
		Log.i(TAG, "onRewardedVideoAdStarted");
	}

	@Override
	public void onRewardedVideoAdEnded() {
		Log.i(TAG, "onRewardedVideoAdEnded");
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		Log.i(TAG, "onRewardedVideoAdRewarded : prev. mRewardedVideoRewarded state = " + outer.rewarded);
		outer.rewarded = true;
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		Log.i(TAG, "onRewardedVideoAdShowFailed : mRewardedVideoRewarded state = " + outer.rewarded);
		// A show failure reports the same value as SHOW_PENDING.
		outer.notifyShowResult(EngineIronSource.SHOW_PENDING);
	}

	@Override
	public void onRewardedVideoAdOpened() {
		Log.i(TAG, "onRewardedVideoAdOpened");
		// Reset on open so that a reward flag left from an earlier ad cannot count for this one.
		outer.rewarded = false;
		outer.notifyAdOpened();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		Log.i(TAG, "onRewardedVideoAdClosed : before delay, rewarded = " + outer.rewarded);
		// The engine gets "closed" first and the show result at least 200 ms later, with the flag
		// as it stands then, since the reward may arrive after the close. Open resets it.
		outer.activity.runOnUiThread(new DelayedClosedCallback(this));
		outer.notifyAdClosed();
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
		Log.i(TAG, "onRewardedVideoAdClicked : mRewardedVideoRewarded state = " + outer.rewarded);
	}

	private static final String TAG = "EngineIronSource";
}
