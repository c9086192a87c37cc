// Stand-in for the Baidu push SDK's PushNotificationBuilder, which can't be had here: the fields
// and setters a custom builder uses. The stand-in PushManager never calls construct.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.content.Context;

public abstract class PushNotificationBuilder {
    protected int mNotificationDefaults;
    protected int mNotificationFlags;
    protected int mStatusbarIcon;
    protected String mNotificationsound;
    protected String mNotificationTitle;
    protected String mNotificationText;
    protected long[] mVibratePattern;

    public PushNotificationBuilder() {
    }

    public void setNotificationFlags(int flags) {
        mNotificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        mNotificationDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public abstract Notification construct(Context context);
}
