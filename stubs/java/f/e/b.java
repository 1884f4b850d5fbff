// Stand-in for the Helpshift SDK 7.x (not served), under the obfuscated name the plug-in calls
// (f.e.b, the SDK's core): keeps the API provider, the installed credentials and config, the user,
// the device token, the anonymous-user clears and the pushes handed to it.
package f.e;

import android.app.Application;
import android.content.Context;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.m;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class b {
    private static m provider;
    private static Application application;
    private static String apiKey;
    private static String domainName;
    private static String appId;
    private static f_2 installConfig;
    private static e_2 user;
    private static String deviceToken;
    private static int anonymousUserClears;
    private static final List<Map<String, String>> pushes = new ArrayList<>();

    /** Clears the anonymous user. */
    public static void a() {
        anonymousUserClears++;
    }

    /** Handles a Helpshift push. */
    public static void d(Context context, Map<String, String> data) {
        // Only records the push; Helpshift's handler turns a push into a notification.
        pushes.add(data);
    }

    /** Sets the API provider. */
    public static void e(m apiProvider) {
        provider = apiProvider;
    }

    /** Installs with the credentials; an empty one is refused. */
    public static void g(Application app, String key, String domain, String id, f_2 config) throws InstallException {
        if (key.isEmpty() || domain.isEmpty() || id.isEmpty()) {
            throw new InstallException("empty install credentials");
        }
        application = app;
        apiKey = key;
        domainName = domain;
        appId = id;
        installConfig = config;
    }

    /** Logs the user in. */
    public static void i(e_2 loggedIn) {
        user = loggedIn;
    }

    /** Logs the user out. */
    public static void k() {
        user = null;
    }

    /** Registers the device token. */
    public static void l(Context context, String token) {
        // Only stores the token; Helpshift registers it with its servers for pushes.
        deviceToken = token;
    }

    public static m getProvider() {
        return provider;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getDomainName() {
        return domainName;
    }

    public static String getAppId() {
        return appId;
    }

    public static f_2 getInstallConfig() {
        return installConfig;
    }

    public static e_2 getUser() {
        return user;
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static int getAnonymousUserClears() {
        return anonymousUserClears;
    }

    public static List<Map<String, String>> getPushes() {
        return pushes;
    }
}
