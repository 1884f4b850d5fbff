// Stand-in for the Helpshift SDK 7.x (not served), under the obfuscated name the plug-in calls
// (com.helpshift.support.j, the custom metadata): holds the map and the tags.
package com.helpshift.support;

import java.util.Map;

public class j {
    private final Map<String, String> map;
    private final String[] tags;

    public j(Map<String, String> map, String[] tags) {
        this.map = map;
        this.tags = tags;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public String[] getTags() {
        return tags;
    }
}
