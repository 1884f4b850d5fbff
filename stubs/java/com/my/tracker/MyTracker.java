// Stand-in for the MyTracker SDK (not served): keeps the SDK key, the launch, the events with their
// data, the tracker params (custom user id) and the purchase updates and activity results it was
// given.
package com.my.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MyTracker {
    private static final MyTrackerParams trackerParams = new MyTrackerParams();
    private static final List<List<Object>> events = new ArrayList<>();
    private static final List<List<Object>> purchaseUpdates = new ArrayList<>();
    private static final List<List<Object>> activityResults = new ArrayList<>();
    private static String sdkKey;
    private static Application application;
    private static Activity launchedActivity;

    public static void initTracker(String key, Application app) {
        // Only stores the key and application; MyTracker's initTracker also starts the tracker.
        sdkKey = key;
        application = app;
    }

    public static void trackLaunchManually(Activity activity) {
        launchedActivity = activity;
    }

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    public static void trackEvent(String name, Map<String, String> data) {
        // Events are only added to this in-memory list, which nothing here clears; MyTracker sends
        // tracked events to its servers.
        events.add(Arrays.asList("custom", name, data));
    }

    public static void trackInviteEvent(Map<String, String> data) {
        events.add(Arrays.asList("invite", data));
    }

    public static void trackLevelEvent(int level, Map<String, String> data) {
        events.add(Arrays.asList("level", level, data));
    }

    public static void trackLoginEvent(String userId) {
        events.add(Arrays.asList("login", userId));
    }

    public static void trackRegistrationEvent(String userId) {
        events.add(Arrays.asList("registration", userId));
    }

    public static void onPurchasesUpdated(int responseCode, List<?> purchases) {
        purchaseUpdates.add(Arrays.asList(responseCode, purchases));
    }

    public static void onActivityResult(int requestCode, Intent data) {
        activityResults.add(Arrays.asList(requestCode, data));
    }

    public static String getSdkKey() {
        return sdkKey;
    }

    public static Application getApplication() {
        return application;
    }

    public static Activity getLaunchedActivity() {
        return launchedActivity;
    }

    /** The events tracked, in order: each is its kind ("custom", "invite", ...) and its arguments. */
    public static List<List<Object>> getEvents() {
        return events;
    }

    /** Each is the response code and the purchases. */
    public static List<List<Object>> getPurchaseUpdates() {
        return purchaseUpdates;
    }

    /** Each is the request code and the data. */
    public static List<List<Object>> getActivityResults() {
        return activityResults;
    }
}
