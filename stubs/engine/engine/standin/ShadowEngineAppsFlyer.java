// Engine stand-in: records the native calls of EngineAppsFlyer in the EngineJournal.
package engine.standin;

import java.util.Map;

import com.belvavik.plugins.appsflyer.EngineAppsFlyer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EngineAppsFlyer.class)
public class ShadowEngineAppsFlyer {
    @Implementation
    protected static void onInstallData(long dataHandle, String error, Map<String, String> data) {
        EngineJournal.record("EngineAppsFlyer.onInstallData", dataHandle, error, data);
    }

    @Implementation
    protected static void onDeepLinkData(long dataHandle, String error, Map<String, String> data) {
        EngineJournal.record("EngineAppsFlyer.onDeepLinkData", dataHandle, error, data);
    }
}
