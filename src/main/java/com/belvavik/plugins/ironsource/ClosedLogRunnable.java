package com.belvavik.plugins.ironsource;

import android.util.Log;

class ClosedLogRunnable implements Runnable
{
 final DelayedClosedCallback callback;

 ClosedLogRunnable(DelayedClosedCallback inCallback)
 {
  callback = inCallback;
 }

 /**
  * Logs and reports the live flag, which a reward arriving after the close has set by now.
  */
 public void run() {
  Log.i("EngineIronSource", "onRewardedVideoAdClosed : rewarded = " + callback.listener.outer.rewarded);
  // Shown when the reward was granted, show failed otherwise
  callback.listener.outer.notifyShowResult(callback.listener.outer.rewarded ? EngineIronSource.SHOW_OK : EngineIronSource.SHOW_FAILED);
 }
}
