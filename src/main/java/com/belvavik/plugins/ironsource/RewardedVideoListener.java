/*
 * Declares the eight rewarded-video events a listener receives: availability changes, start and
 * end, a reward or a click with its placement, a show failure with its error, and opening and
 * closing.
 */
package com.belvavik.plugins.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

/**
 * The rewarded-video callbacks that IronSource calls on the listener set with
 * setRewardedVideoListener.
 */
public interface RewardedVideoListener {
	void onRewardedVideoAvailabilityChanged(boolean canShowAd);

	void onRewardedVideoAdStarted();

	void onRewardedVideoAdEnded();

	void onRewardedVideoAdRewarded(Placement placement);

	void onRewardedVideoAdShowFailed(IronSourceError ironSourceError);

	void onRewardedVideoAdOpened();

	void onRewardedVideoAdClosed();

	void onRewardedVideoAdClicked(Placement placement);
}
