// Stand-in for the Helpshift SDK 7.x (not served), under the obfuscated name the plug-in calls
// (com.helpshift.support.m, the support API): keeps the listener and what was shown with which
// config, and answers the unread count from its state (0 unless a test set one) through the first
// handler, as a message whose bundle holds "value". A session ends only through a test's own call
// on the listener.
package com.helpshift.support;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.helpshift.conversation.activeconversation.model.ActionType;
import com.helpshift.delegate.AuthenticationFailureReason;

import f.e.e_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class m {
    private static final m instance = new m();
    private static p listener;
    private static int unreadCount;
    private static final List<List<Object>> shown = new ArrayList<>();

    /** The support API's callbacks. */
    public interface p {
        void j(String url);

        void i(int n, String url);

        void f();

        void c(e_2 userData, AuthenticationFailureReason failureReason);

        void e(int notifCount);

        /** The session ended. */
        void k();

        void a(String url);

        void b();

        void g(Uri url);

        void d(File file);

        void h(ActionType type, String body);
    }

    /** The instance, as API provider. */
    public static m C() {
        return instance;
    }

    /** Sets the listener. */
    public static void K(p supportListener) {
        listener = supportListener;
    }

    /** Answers the unread count through the first handler. */
    public static void E(Handler success, Handler failure) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", unreadCount);
        Message message = success.obtainMessage();
        message.obj = bundle;
        success.sendMessage(message);
    }

    /** Shows the FAQs. */
    public static void Z(Activity activity, Map<String, Object> config) {
        shown.add(Arrays.asList("faqs", activity, config));
    }

    /** Shows the conversation. */
    public static void R(Activity activity, Map<String, Object> config) {
        shown.add(Arrays.asList("conversation", activity, config));
    }

    /** A test's own call: the unread count the SDK answers. */
    public static void setUnreadCount(int count) {
        unreadCount = count;
    }

    public static p getListener() {
        return listener;
    }

    /** What was shown, in order: each is "faqs" or "conversation", the activity and the config. */
    public static List<List<Object>> getShown() {
        return shown;
    }
}
