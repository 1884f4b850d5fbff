/*
 * Forwards analytics events from native code to FirebaseAnalytics. The constructor stores the
 * activity and handle and queues a UI-thread task that fetches the FirebaseAnalytics instance into
 * a field. Each logging method builds its Bundle on the calling thread and then posts the actual
 * logEvent call to the UI thread. The begin-checkout and view-item methods share one parameter
 * layout: caller attributes, then value, currency and a one-item items array.
 */
package com.belvavik.plugins.firebase.analytics;

import android.os.Bundle;
import android.os.Parcelable;

import com.belvavik.application.EngineJNIActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import engine.jni.annotation.NativeBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@NativeBinding
public class EngineFirebaseAnalytics {
    private final static String TAG = "EngineFirebaseAnalytics";

    private EngineJNIActivity activity;
    private long nativeHandle;

    private FirebaseAnalytics analytics;

    @NativeBinding
    public EngineFirebaseAnalytics(final EngineJNIActivity activity, long handle) throws Exception {
        this.activity = activity;
        this.nativeHandle = handle;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // analytics stays null until this runnable has run; the logging methods read it
                // from their own UI-thread runnables.
                analytics = FirebaseAnalytics.getInstance(EngineFirebaseAnalytics.this.activity);
            }
        });
    }

    @NativeBinding
    public void done() {
        nativeHandle = 0;
    }

    @NativeBinding
    public void logEvent(final String eventName, final ArrayList<String> attributes, final HashMap<String, Long> longs) {
        // attributes is a flat key/value list
        final Bundle bundle = new Bundle();
        // attributes alternates keys and values, e.g. ["level","5"] stores the string "5" under
        // "level"; an odd length throws IndexOutOfBoundsException.
        for (int i = 0; i < attributes.size(); i+=2) {
            bundle.putString(attributes.get(i), attributes.get(i+1));
        }
        // The Long values are stored with putLong. A null value throws NullPointerException. A key
        // found in both inputs keeps the long, since it is put second.
        for (Map.Entry<String, Long> entry : longs.entrySet()) {
            bundle.putLong(entry.getKey(), entry.getValue().longValue());
        }

        // The bundle is complete before posting and is not touched afterwards, so the UI thread
        // sees finished parameters.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                analytics.logEvent(eventName, bundle);
            }
        });
    }

    @NativeBinding
    public void logBeginCheckoutEvent(double price, String id, String currency, ArrayList<String> attributes) {
        final Bundle params = new Bundle();
        for (int i = 0; i < attributes.size(); i+=2) {
            params.putString(attributes.get(i), attributes.get(i+1));
        }

        params.putDouble("value", price);
        params.putString("currency", currency);
        Bundle itemBundle = new Bundle();
        itemBundle.putString("product_id", id);
        params.putParcelableArray("items", new Parcelable[] { itemBundle });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                analytics.logEvent("begin_checkout", params);
            }
        });
    }

    @NativeBinding
    public void logViewItemEvent(double price, String id, String currency, ArrayList<String> attributes) {
        final Bundle params = new Bundle();
        for (int i = 0; i < attributes.size(); i+=2) {
            params.putString(attributes.get(i), attributes.get(i+1));
        }

        params.putDouble("value", price);
        params.putString("currency", currency);
        Bundle itemBundle = new Bundle();
        itemBundle.putString("product_id", id);
        params.putParcelableArray("items", new Parcelable[] { itemBundle });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                analytics.logEvent("view_item", params);
            }
        });
    }
}
