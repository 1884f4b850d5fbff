/*
 * Defers the show-result report of a closed rewarded video: run() queues a ClosedLogRunnable on
 * the current thread's looper.
 */
package com.belvavik.plugins.ironsource;

import android.os.Handler;

class DelayedClosedCallback implements Runnable
{
	final RewardedVideoEventListener listener;

	DelayedClosedCallback(
			RewardedVideoEventListener inListener
			)
	{
		listener = inListener;
	}


	public void run()
	{
		// Reports the show result 200 ms later
		new Handler().postDelayed(new ClosedLogRunnable(this), 200);
	}
}
