/*
 * Bridges a native engine object to the MyTracker analytics SDK. The constructor initialises the
 * tracker on the UI thread, records the launch and then registers a purchase listener that relays
 * billing results and purchase activity results to the tracker. Each event method posts its
 * tracker call to the UI thread, capturing its arguments in a runnable. done() unregisters the
 * purchase listener, again on the UI thread.
 */
package com.belvavik.plugins.mytracker;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineUtils;
import com.my.tracker.MyTracker;

import java.util.HashMap;
import java.util.List;

import engine.jni.annotation.NativeBinding;

@NativeBinding
public class EngineMyTracker {
	private static final String TAG = "EngineMyTracker";

	private long nativePointer;
	private EngineJNIActivity activity;

	/**
	 * The purchase list may be null and is handed to the tracker unchanged, together with just the
	 * billing response code.
	 */
	private EngineJNIActivity.PurchaseListener purchaseListener = new EngineJNIActivity.PurchaseListener() {
		@Override
		public void onPurchasesUpdated(
			@NonNull final BillingResult result,
			@Nullable final List<Purchase> purchases
			)
		{
			 activity.runOnUiThread(new Runnable()
			 {
		      public void run()
					{
			       MyTracker.onPurchasesUpdated(result.getResponseCode(), purchases);
			}});
		}

		@Override
		public void onPurchaseActivityResult(final int requestCode, final Intent data) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyTracker.onActivityResult(requestCode, data);
				}
			});
		}
	};

	@NativeBinding
	public EngineMyTracker(EngineJNIActivity inActivity, long inNativePointer) throws Exception {
		activity = inActivity;
		nativePointer = inNativePointer;
		// The tracker gets the metadata value without its first two characters; a value shorter
		// than two characters throws here, before anything is posted.
		final String sdkKey = EngineUtils.getMetaDataOrThrow(activity, "MYTRACKER_SDK_KEY").substring(2);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyTracker.initTracker(sdkKey, activity.getApplication());
			   MyTracker.trackLaunchManually(activity);
				// Registered only after initTracker in the same runnable, so purchase events
				// cannot reach the tracker before it is set up.
				activity.addPurchaseListener(purchaseListener);
    }
	  });
	}


	/**
	 * The map is captured by reference, so whatever it holds when the UI thread runs the post is
	 * what the tracker records; the same holds for the other event methods.
	 */
	@NativeBinding
	public void customEvent(final String name, final HashMap<String, String> data)
	{
 	activity.runOnUiThread(new Runnable()
				{
					public void run() { MyTracker.trackEvent(name, data); }
				});
	}


	@NativeBinding
	public void done() {
		nativePointer = 0;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removed on the UI thread, the same thread that registered it in the
				// constructor's runnable.
				activity.removePurchaseListener(purchaseListener);
			}
		});
	}

	@NativeBinding
	public void inviteEvent(final HashMap<String, String> data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyTracker.trackInviteEvent(data);
			}
		});
	}

	@NativeBinding
	public void levelEvent(final int levelNumber, final HashMap<String, String> data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyTracker.trackLevelEvent(levelNumber, data);
			}
		});
	}

	@NativeBinding
	public void loginEvent(final String username) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyTracker.trackLoginEvent(username);
			}
		});
	}

	@NativeBinding
	public void registrationEvent(final String userID) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyTracker.trackRegistrationEvent(userID);
			}
		});
	}

	@NativeBinding
	public void setCustomUserId(final String id) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyTracker.getTrackerParams().setCustomUserId(id);
			}
		});
	}
}
