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
  * This logs the live flag, which the close handler has usually reset by now. The reported value
  * is the copy captured at close.
  */
 public void run() {
  Log.i("EngineIronSource", "onRewardedVideoAdClosed : rewarded = " + callback.listener.outer.rewarded);
  DelayedClosedCallback callback2 = callback;
  // 0 when the reward was granted, 1 otherwise
  callback2.listener.outer.notifyShowResult(!callback2.rewarded ? 1 : 0);
 }
}
