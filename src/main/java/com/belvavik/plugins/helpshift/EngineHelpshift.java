/*
 * Connects native engine code to the Helpshift support SDK. The constructor reads the API key,
 * domain name and app id, then queues UI-thread setup that registers a push handler, chooses
 * notification icons, passes the credentials and a config to f.e.b.g, and registers a
 * HelpshiftListener. Calls from native code are posted to the UI thread; results come back through
 * notifyUnreadCount and notifySessionEnded, which hop to the engine thread and call static native
 * methods only while nativeHandle is nonzero. done() zeroes that handle and unregisters the push
 * handler.
 */
package com.belvavik.plugins.helpshift;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.j;

import engine.jni.annotation.NativeBinding;
import f.e.e_2;
import f.e.f_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@NativeBinding
public class EngineHelpshift {
    private final static String TAG = "EngineHelpshift";

    private EngineJNIActivity activity;
    private long nativeHandle;

    @NativeBinding
    public EngineHelpshift(final EngineJNIActivity activity, long handle) throws Exception {
        this.activity = activity;
        this.nativeHandle = handle;

        // All three values are read before any UI work is queued, so a failure on any of them
        // aborts construction with nothing registered.
        final String key = EngineUtils.getMetaDataOrThrow(activity, "HELPSHIFT_API_KEY");
        final String domainName = EngineUtils.getMetaDataOrThrow(activity, "HELPSHIFT_DOMAIN_NAME");
        final String appId = EngineUtils.getMetaDataOrThrow(activity, "HELPSHIFT_APP_ID");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pushHandler is a field initializer, which Java runs before the constructor body,
                // so it is set here even though it is declared at the end of the class.
                EngineJNIActivity.addRemoteMessageHandler(pushHandler);

                // Fall back to the application icon when no dedicated notification icons exist.
                int notificationIconId = activity.getApplicationInfo().icon;
                // Both icons start as the application icon; each is replaced only when a matching
                // mipmap resource exists.
                int largeNotificationIconId = notificationIconId;
                Resources resources = activity.getResources();
                try {
                    // getIdentifier returns 0 for a missing resource, so e.g. with only
                    // icon_notification present the small icon is custom and the large icon stays
                    // the app icon.
                    int id = resources.getIdentifier("icon_notification", "mipmap", activity.getPackageName());
                    if (id != 0) {
                        notificationIconId = id;
                    }
                    id = resources.getIdentifier("icon_notification_large", "mipmap", activity.getPackageName());
                    if (id != 0) {
                        largeNotificationIconId = id;
                    }
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
                // notificationIconId is passed to j and largeNotificationIconId to i before a()
                // produces the config object.
                f_2 config =
                    new f_2.a()
                        .j(notificationIconId)
                        .i(largeNotificationIconId)
                        .a();
                f.e.b.e(com.helpshift.support.m.C());
                try {
                    f.e.b.g(activity.getApplication(), key, domainName, appId, config);
                } catch (InstallException exception) {
                    // The failure is only logged, so the listener registration below still runs.
                    Log.e(TAG, "invalid install credentials : ", exception);
                }
                com.helpshift.support.m.K(new HelpshiftListener());
            }
        });
    }

    /**
     * Receives remote messages from the activity while registered between construction and done().
     */
    class PushMessageHandler implements EngineJNIActivity.RemoteMessageHandler {
        @Override
        public boolean onRemoteMessage(RemoteMessage msg) {
            Map<String, String> data = msg.getData();
            String origin = data.get("origin");
            // Claims a message only when its data has origin equal to helpshift, passing the data
            // to f.e.b.d and returning true; a missing origin or any other value returns false
            // untouched.
            if (origin != null && origin.equals("helpshift")) {
                f.e.b.d(activity, data);
                return true;
            }
            return false;
        }
    }

    /**
     * Only k has behavior, forwarding to notifySessionEnded; every other callback is empty.
     */
    class HelpshiftListener implements com.helpshift.support.m.p {
        @Override
        public void j(String url) {
        }

        @Override
        public void i(int n, String url) {
        }

        @Override
        public void f() {
        }

        @Override
        public void c(e_2 userData, AuthenticationFailureReason failureReason) {
        }

        @Override
        public void e(int notifCount) {
        }

        @Override
        public void k() {
            EngineHelpshift.this.notifySessionEnded();
        }

        @Override
        public void a(String url) {
        }

        @Override
        public void b() {
        }

        @Override
        public void g(Uri url) {
        }

        @Override
        public void d(File file) {
        }

        @Override
        public void h(ActionType type, String body) {
        }
    }

    /**
     * Called from the UI-thread Handler in requestUnreadMessagesCount; the count is captured and
     * delivered on the engine thread.
     */
    private void notifyUnreadCount(final int count) {
        activity.runOnEngineThread(new Runnable() {
            @Override
            public void run() {
                if (nativeHandle != 0) {
                    onReceiveUnreadMessagesCount(nativeHandle, count);
                }
            }
        });
    }

    private void notifySessionEnded() {
        activity.runOnEngineThread(new Runnable() {
            @Override
            public void run() {
                if (nativeHandle != 0) {
                    onSessionEnded(nativeHandle);
                }
            }
        });
    }

    /**
     * Handle cleared first so callbacks already queued on the engine thread skip the native call;
     * push handler removal happens on the UI thread.
     */
    @NativeBinding
    public void done() {
        nativeHandle = 0;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EngineJNIActivity.removeRemoteMessageHandler(pushHandler);
            }
        });
    }

    @NativeBinding
    public void clearAnonymousUser() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                f.e.b.a();
            }
        });
    }

    @NativeBinding
    public void login(final String identifier, final String username, final String email, final String phone) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // identifier and email go to the builder's constructor, username through g and
                // phone through f, and e() produces the object passed to f.e.b.i.
                final e_2 user = new e_2.b(identifier, email).g(username).f(phone).e();
                f.e.b.i(user);
            }
        });
    }

    @NativeBinding
    public void logout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                f.e.b.k();
            }
        });
    }

    @NativeBinding
    public void registerDeviceToken(final String deviceToken) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                f.e.b.l(activity, deviceToken);
            }
        });
    }

    @NativeBinding
    public void requestUnreadMessagesCount(boolean force) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.helpshift.support.m.E(new Handler(){
                    @Override
                    public void handleMessage(Message msg){
                        super.handleMessage(msg);
                        // msg.obj must be a Bundle or the cast throws; a missing "value" entry
                        // makes getInt return 0.
                        Bundle bundle = (Bundle)msg.obj;
                        EngineHelpshift.this.notifyUnreadCount(bundle.getInt("value"));
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                    }
                });
            }
        });
    }

    /**
     * Static native entry points; the handle argument identifies the native receiver.
     */
    private static native void onReceiveUnreadMessagesCount(long handle, int count);
    private static native void onSessionEnded(long handle);

    @NativeBinding
    public void showFAQs(final HashMap<String, String> data, final String[] tags) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<>();
                parameters.putAll(data);
                com.helpshift.support.b.a config = new com.helpshift.support.b.a();
                config.e(new j(parameters, tags));
                com.helpshift.support.m.Z(activity, config.a());
            }
        });
    }

    @NativeBinding
    public void showConversation(final HashMap<String, String> data, final String[] tags) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> parameters = new HashMap<>();
                parameters.putAll(data);
                com.helpshift.support.b.a config = new com.helpshift.support.b.a();
                config.e(new j(parameters, tags));
                com.helpshift.support.m.R(activity, config.a());
            }
        });
    }

    /**
     * Kept in a field so done() can remove the same instance the constructor added.
     */
    private PushMessageHandler pushHandler = new PushMessageHandler();
}
