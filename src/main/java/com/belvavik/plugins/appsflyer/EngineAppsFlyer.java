/*
 * Bridges native engine code to the AppsFlyer attribution SDK through the shared AppsFlyerLib
 * singleton. The constructor reads the developer key, then queues work on the UI thread that
 * registers a lifecycle listener, creates a conversion listener, and calls init and then start on
 * the SDK. The SDK's attribution callbacks copy their data and hop to the engine thread, where
 * they call static native methods with nativeHandle only while it is nonzero. done() zeroes that
 * handle and removes the lifecycle listener, and the remaining methods forward event, currency,
 * customer and uninstall-token calls to the SDK.
 */
package com.belvavik.plugins.appsflyer;

import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineUtils;

import engine.jni.annotation.NativeBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@NativeBinding
public class EngineAppsFlyer {
    private final static String TAG = "EngineAppsFlyer";

    private EngineJNIActivity activity;
    /**
     * Value passed back to every native callback; done() sets it to 0, and each engine-thread
     * callback checks it first so nothing reaches native code after that.
     */
    private long nativeHandle;

    @NativeBinding
    public EngineAppsFlyer(final EngineJNIActivity activity, long handle) throws Exception {
        this.activity = activity;
        this.nativeHandle = handle;

        // Read on the calling thread before anything is queued, so if this call throws, the
        // constructor fails with no listener registered and no SDK setup pending.
        final String key = EngineUtils.getMetaDataOrThrow(activity, "APPSFLYER_DEV_KEY");

        // The constructor returns before this runs, so SDK setup finishes some time after the
        // native side gets its object.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // listener is a field initializer, which Java runs before the constructor body, so
                // it is already set when this runnable executes.
                activity.addLifecycleListener(listener);
                Log.i(TAG, "startTracking");
                final AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(final Map<String, Object> conversion) {
                        Log.i(TAG, "onConversionDataSuccess");

                        // Native side expects string values only.
                        final HashMap<String, String> conversionData = new HashMap<String, String>();
                        for (Map.Entry<String, Object> entry : conversion.entrySet()) {
                            Log.i(TAG, "attribute : " + entry.getKey() + ", value : " + entry.getValue());
                            // Every value is flattened with toString, so a Boolean true arrives as
                            // "true" and a number 3 as "3"; a null value stays null rather than
                            // becoming the text "null".
                            conversionData.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
                        }
                        Log.i(TAG, "onConversionDataSuccess end");
                        // The map is built on the SDK's callback thread and only handed over here;
                        // the handle is tested on the engine thread because done() may have run in
                        // between.
                        activity.runOnEngineThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeHandle != 0) {
                                    // On success the error argument is empty and the map is
                                    // filled; the failure path below sends the message with an
                                    // empty map, so native code gets one shape for both.
                                    onInstallData(nativeHandle, "", conversionData);
                                }
                            }
                        });
                    }

                    @Override
                    public void onConversionDataFail(final String errorMessage) {
                        Log.i(TAG, "onInstallConversionFailure : " + errorMessage);
                        activity.runOnEngineThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeHandle != 0) {
                                    onInstallData(nativeHandle, errorMessage, new HashMap<String, String>());
                                }
                            }
                        });
                    }

                    @Override
                    public void onAppOpenAttribution(final Map<String, String> conversionData) {
                        Log.i(TAG, "onAppOpenAttribution");
                        for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                            Log.i(TAG, "attribute : " + entry.getKey() + ", value : " + entry.getValue());
                        }
                        Log.i(TAG, "onAppOpenAttribution end");
                        activity.runOnEngineThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeHandle != 0) {
                                    onDeepLinkData(nativeHandle, "", conversionData);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAttributionFailure(final String errorMessage) {
                        Log.i(TAG, "onAttributionFailure : " + errorMessage);
                        activity.runOnEngineThread(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeHandle != 0) {
                                    onDeepLinkData(nativeHandle, errorMessage, new HashMap<String, String>());
                                }
                            }
                        });
                    }
                };

                Log.i(TAG, "Version : " + AppsFlyerLib.getInstance().getSdkVersion());
                // init registers the key and conversion listener before start begins tracking, so
                // the listener is in place before start runs.
                AppsFlyerLib.getInstance().init(key, conversionDataListener, activity.getApplicationContext());

                AppsFlyerLib.getInstance().start(activity.getApplication(), key);
            }
        });
    }

    @NativeBinding
    public void done() {
        // Cleared before anything else so callbacks already queued on the engine thread see 0 and
        // skip the native call.
        nativeHandle = 0;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeLifecycleListener(listener);
            }
        });
    }

    @NativeBinding
    public void logEvent(String name, ArrayList<String> values) {
        // values is a flat key/value list
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < values.size(); i += 2) {
            data.put(values.get(i), values.get(i + 1));
        }
        // Runs on whatever thread native code calls from, unlike updateServerUninstallToken, which
        // is posted to the UI thread.
        AppsFlyerLib.getInstance().logEvent(activity, name, data);
    }

    @NativeBinding
    public void setCurrencyCode(final String currencyCode) {
        AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);
    }

    @NativeBinding
    public void setCustomerId(final String userId) {
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    @NativeBinding
    public void updateServerUninstallToken(final String token) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppsFlyerLib.getInstance().updateServerUninstallToken(activity.getApplicationContext(), token);
            }
        });
    }

    /**
     * Static so they need no Java instance; the handle argument tells the native side which
     * receiver the data belongs to.
     */
    private static native void onInstallData(long dataHandle, String error, Map<String, String> data);

    private static native void onDeepLinkData(long dataHandle, String error, Map<String, String> data);

    /**
     * Every hook is empty or returns false; the object only gives the constructor and done()
     * something to add and remove.
     */
    private EngineJNIActivity.LifecycleListener listener = new EngineJNIActivity.LifecycleListener() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public boolean onBackPressed() {
            return false;
        }
    };
}
