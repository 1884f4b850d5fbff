// Stand-in for the IronSource SDK (not served): keeps the init, the rewarded-video listener and the
// paused state. No video is available until a test makes one available; showing one plays the ad's
// callbacks to the listener, with the reward only when a test granted it, or fails when a test set
// an error for the show.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.belvavik.plugins.ironsource.RewardedVideoListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO
    }

    private static String appKey;
    private static AD_UNIT[] adUnits;
    private static RewardedVideoListener listener;
    private static boolean paused;
    private static boolean videoAvailable;
    private static boolean rewardGranted;
    private static IronSourceError showError;

    public static void init(Activity activity, String key, AD_UNIT... units) {
        // Only stores the key and units. IronSource's init also starts loading ads, so here a
        // video becomes available only through setRewardedVideoAvailable.
        appKey = key;
        adUnits = units;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    /** Plays the ad to the listener: opened, started, ended, rewarded when granted, closed. */
    public static void showRewardedVideo(String placementName) {
        // The callbacks run at once on the calling thread, even when no video is available.
        // IronSource itself fails a show that has no ad ready.
        if (showError != null) {
            IronSourceError error = showError;
            showError = null;
            listener.onRewardedVideoAdShowFailed(error);
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        if (rewardGranted) {
            rewardGranted = false;
            listener.onRewardedVideoAdRewarded(new Placement(placementName));
        }
        listener.onRewardedVideoAdClosed();
    }

    /** A test's own call: a video becomes available or not; a change is told to the listener. */
    public static void setRewardedVideoAvailable(boolean available) {
        boolean changed = available != videoAvailable;
        videoAvailable = available;
        if (changed && listener != null) {
            listener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    /** A test's own call: the next video shown grants its reward. */
    public static void grantReward() {
        rewardGranted = true;
    }

    /** A test's own call: the next show fails with this error. */
    public static void failNextShow(IronSourceError error) {
        showError = error;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static AD_UNIT[] getAdUnits() {
        return adUnits;
    }

    public static RewardedVideoListener getRewardedVideoListener() {
        return listener;
    }

    public static boolean isPaused() {
        return paused;
    }
}
