// Stand-in for the MyTracker SDK (not served): the tracker params; keeps the custom user id.
package com.my.tracker;

public class MyTrackerParams {
    private String customUserId;

    public MyTrackerParams setCustomUserId(String id) {
        customUserId = id;
        return this;
    }

    public String getCustomUserId() {
        return customUserId;
    }
}
