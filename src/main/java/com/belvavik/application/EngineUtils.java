/*
 * Static helpers with no shared state, plus two nested types. EngineDisplayMetrics is a plain
 * holder that getDisplayMetrics fills for native code to read. SplashScreens manages one black
 * placeholder view through create, show and remove. runOnMainThreadSafely posts work to the UI
 * thread and sends its exceptions to the activity's reporter instead of the looper.
 */
package com.belvavik.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import engine.jni.annotation.NativeBinding;

/**
 * Helpers the activity, its services and the plug-ins share: manifest meta-data, network state,
 * window modes, display metrics, main-thread calls and the splash screens.
 */
public class EngineUtils {
    /**
     * Returns the application's manifest meta-data value for key as a string, or null when there
     * is none. Numbers and booleans are returned in their string form.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed; without it info.metaData is null and every key would read
            // as missing.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // Bundle.get returns an Object, so an integer value of 3 comes back as "3" and a
            // boolean as "true".
            return metaData.get(key).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Like getMetaData, but a missing value throws, so a plug-in without its key fails where it
     * is created.
     */
    public static String getMetaDataOrThrow(Context context, String key) throws Exception {
        String value = getMetaData(context, key);
        if (value == null) {
            throw new Exception("Meta-data '" + key + "' is missing from the manifest");
        }
        return value;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network rather than as an error.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void setFullscreen(Activity activity) {
        // The flag and the mask are the same value, so only the fullscreen bit is set and other
        // window flags keep their values.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * From SDK 28 the window is laid out into the short edges of a display cutout. Older systems
     * have no cutout mode, so nothing changes there.
     */
    public static void enableCutoutMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The changed attributes take effect only once they are written back with
            // setAttributes.
            window.setAttributes(params);
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode: a swipe shows them for a
     * moment and they hide again by themselves.
     */
    public static void setImmersiveMode(View view) {
        // The LAYOUT flags let content extend under where the bars appear, so the layout does not
        // shift when a swipe brings them back.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The real size of the display, including the areas the system bars cover.
     */
    public static EngineDisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics, not getMetrics, so the sizes include the areas under the system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // Copied field by field into the type the native side reads.
        EngineDisplayMetrics metrics = new EngineDisplayMetrics();
        metrics.widthPixels = dm.widthPixels;
        metrics.heightPixels = dm.heightPixels;
        metrics.density = dm.density;
        metrics.densityDpi = dm.densityDpi;
        metrics.xdpi = dm.xdpi;
        metrics.ydpi = dm.ydpi;
        return metrics;
    }

    /**
     * Runs the task on the UI thread. An exception it throws is reported through the activity with
     * the given message instead of reaching the looper.
     */
    public static void runOnMainThreadSafely(final EngineJNIActivity activity, final String message, final ThrowingRunnable runnable) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    activity.reportJavaException(message, e);
                }
            }
        });
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Filled by getDisplayMetrics: density is the scale factor, densityDpi the density bucket, and
     * xdpi and ydpi the physical pixels per inch on each axis.
     */
    @NativeBinding
    public static class EngineDisplayMetrics {
        @NativeBinding
        public int widthPixels;
        @NativeBinding
        public int heightPixels;
        @NativeBinding
        public float density;
        @NativeBinding
        public int densityDpi;
        @NativeBinding
        public float xdpi;
        @NativeBinding
        public float ydpi;
    }

    /**
     * A plain placeholder laid over the activity's root layout while the engine starts. It stays
     * until remove(), which the activity calls on the first rendered frame.
     */
    public static class SplashScreens {
        private final EngineJNIActivity activity;
        /**
         * Null before create and again after remove.
         */
        private View view;

        public SplashScreens(EngineJNIActivity activity) {
            this.activity = activity;
        }

        /**
         * Must run before show, since show adds whatever view holds at that time.
         */
        public void create() {
            view = new View(activity);
            view.setBackgroundColor(Color.BLACK);
        }

        public void show() {
            // Added over the existing content at full size, so it covers the game surface until
            // remove.
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        public void remove() {
            // The parent check makes remove harmless before show and when called twice.
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Dropping the view means showing the splash again needs a new create first.
            view = null;
        }
    }
}
