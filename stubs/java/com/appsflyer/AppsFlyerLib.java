// Stand-in for the AppsFlyer SDK (not served: the served versions do not load under Robolectric):
// keeps the key, the conversion listener, the customer id, the currency, the uninstall token and the
// events logged. Conversion and deep-link data reach the listener only through a test's own call.
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String initKey;
    private String startKey;
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;
    private String currencyCode;
    private String uninstallToken;
    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getSdkVersion() {
        // A fixed string, unlike the AppsFlyer SDK, which returns its own version.
        return "stand-in";
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        initKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String key) {
        // Only the key is kept; the SDK starts tracking here, and no event logged in this stub
        // leaves the in-memory list.
        startKey = key;
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        events.add(new AbstractMap.SimpleEntry<>(name, values));
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public String getInitKey() {
        return initKey;
    }

    public String getStartKey() {
        return startKey;
    }

    public AppsFlyerConversionListener getConversionListener() {
        return conversionListener;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }

    /** The events logged, in order: each is its name and its values. */
    public List<Map.Entry<String, Map<String, Object>>> getEvents() {
        return events;
    }
}
