/*
 * Builds the notifications shown for push messages. The constructor sets auto-cancel, default
 * sound and vibration and the app icon, and looks up an "icon_alpha" mipmap. construct copies the
 * inherited settings into a Notification.Builder and picks the icons and the build call by API
 * level.
 */
package com.dalneno.screenlockcommonlib.support;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.baidu.android.pushservice.PushNotificationBuilder;

class CustomPushNotificationBuilder extends PushNotificationBuilder {
    private int alphaIconId;

    public CustomPushNotificationBuilder(Context context) {
        setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        setStatusbarIcon(context.getApplicationInfo().icon);

        Resources res = context.getResources();
        // getIdentifier looks the icon up by name at run time and returns 0 when no such resource
        // exists.
        alphaIconId = res.getIdentifier("icon_alpha", "mipmap", context.getPackageName());
    }

    @Override
    public Notification construct(Context context) {
        Notification.Builder builder = new Notification.Builder(context);
        // Each inherited setting is applied only when set; a zero or null value leaves the
        // builder's default.
        if (mNotificationDefaults != 0)
            builder.setDefaults(mNotificationDefaults);
        if (mNotificationsound != null)
            builder.setSound(Uri.parse(mNotificationsound));

        if (mVibratePattern != null)
            builder.setVibrate(mVibratePattern);

        if (mStatusbarIcon != 0) {
            // On 5.0 and later the alpha icon becomes the small icon, the app icon the large one,
            // and an accent colour is set; earlier versions use the app icon as the small icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//在5.0和以上版本展示白色图
                builder.setColor(Color.parseColor("#ff5b4f"));
                builder.setSmallIcon(alphaIconId);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        mStatusbarIcon));
            } else {
                builder.setSmallIcon(mStatusbarIcon);
            }
        }
        builder.setContentTitle(mNotificationTitle);
        builder.setContentText(mNotificationText);

        Notification notification;

        // build() exists from API 16; older versions use getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        if (mNotificationFlags != 0 && notification != null) {
            // Assignment replaces any flags the builder set rather than adding to them.
            notification.flags = mNotificationFlags;
        }
        return notification;
    }
}
