// Stand-in for the Helpshift SDK 7.x (not served), under the obfuscated name the plug-in calls
// (com.helpshift.support.b.a, the builder of the config FAQs and conversations are shown with):
// the config holds the custom metadata under "customMetadata".
package com.helpshift.support.b;

import com.helpshift.support.j;

import java.util.HashMap;
import java.util.Map;

public class a {
    private j customMetadata;

    /** Sets the custom metadata. */
    public a e(j metadata) {
        customMetadata = metadata;
        return this;
    }

    /** Builds the config. */
    public Map<String, Object> a() {
        Map<String, Object> config = new HashMap<>();
        config.put("customMetadata", customMetadata);
        return config;
    }
}
