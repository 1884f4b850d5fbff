// Stand-in for the Helpshift SDK 7.x (not served), under the obfuscated name the plug-in calls
// (f.e.f_2, the install config, built with f_2.a): holds the notification icons.
package f.e;

public class f_2 {
    private final int notificationIcon;
    private final int largeNotificationIcon;

    private f_2(a builder) {
        notificationIcon = builder.notificationIcon;
        largeNotificationIcon = builder.largeNotificationIcon;
    }

    public int getNotificationIcon() {
        return notificationIcon;
    }

    public int getLargeNotificationIcon() {
        return largeNotificationIcon;
    }

    public static class a {
        private int notificationIcon;
        private int largeNotificationIcon;

        /** Sets the notification icon. */
        public a j(int icon) {
            notificationIcon = icon;
            return this;
        }

        /** Sets the large notification icon. */
        public a i(int icon) {
            largeNotificationIcon = icon;
            return this;
        }

        /** Builds the config. */
        public f_2 a() {
            return new f_2(this);
        }
    }
}
