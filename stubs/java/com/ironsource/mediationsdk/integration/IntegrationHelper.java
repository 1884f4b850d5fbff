// Stand-in for the IronSource SDK (not served): the integration check; keeps the activities it
// validated.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class IntegrationHelper {
    private static final List<Activity> validated = new ArrayList<>();

    public static void validateIntegration(Activity activity) {
        // Only records it; IronSource's check logs its findings.
        validated.add(activity);
    }

    public static List<Activity> getValidated() {
        return validated;
    }
}
