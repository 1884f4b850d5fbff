/*
 * Initialises Firebase, requests the messaging token and, on success, posts it to the engine
 * thread for EngineJNILib.onPushTokenReceived. When Firebase has no configuration, registration is
 * skipped with a warning, and a failed token fetch is only logged.
 */
package com.belvavik.application;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Asks Firebase Messaging for the device's registration token and hands it to the engine on the
 * engine thread.
 */
public class PushRegistration {
    private static final String TAG = "PushRegistration";

    private final EngineJNIActivity activity;

    public PushRegistration(EngineJNIActivity activity) {
        this.activity = activity;
    }

    public void register() {
        // initializeApp returns null when no default options are found in resources, so the
        // getInstance call below would have no app to use.
        if (FirebaseApp.initializeApp(activity) == null) {
            Log.w(TAG, "Firebase is not configured (no google-services values), push registration skipped");
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching the push token failed", task.getException());
                    return;
                }
                // Kept in a final local so the engine-thread Runnable can capture it; Task
                // listeners added this way run on the main thread.
                final String token = task.getResult();
                activity.runOnEngineThread(new Runnable() {
                    @Override
                    public void run() {
                        EngineJNILib.onPushTokenReceived(token);
                    }
                });
            }
        });
    }
}
