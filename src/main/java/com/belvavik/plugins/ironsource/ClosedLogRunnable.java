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
  DelayedClosedCallback callback2 = callback;
  // 1 (shown) when the reward was granted, 0 (show failed) otherwise
  callback2.listener.outer.notifyShowResult(callback2.listener.outer.rewarded ? 1 : 0);
 }
}
