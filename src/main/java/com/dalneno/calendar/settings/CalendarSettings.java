/*
 * Process-wide singleton over the shared config store that turns the push switch into PushHelper
 * calls; it keeps only the application context.
 */
package com.dalneno.calendar.settings;

import android.content.Context;

import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.dalneno.screenlockcommonlib.support.PushHelper;

/**
 * The user's calendar settings. Push on/off is kept under PushHelper's "push_enabled" key, whose
 * stored value means the user stopped push (true = stopped).
 */
public class CalendarSettings {

    private static CalendarSettings instance;

    private final Context context;

    private CalendarSettings(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CalendarSettings getInstance(Context context) {
        if (instance == null) {
            instance = new CalendarSettings(context);
        }
        return instance;
    }

    public boolean isPushEnabled() {
        // Nothing stored reads as false, so push counts as enabled until the user turns it off.
        return !ConfigHelper.getInstance(context).getBoolean("push_enabled", false);
    }

    /**
     * Stores the choice first, because PushHelper.stopPush does nothing before push has started,
     * then stops or resumes push.
     */
    public void setPushEnabled(boolean enabled) {
        ConfigHelper.getInstance(context).putBoolean("push_enabled", !enabled);
        // Push is stopped or resumed on every call, even when the stored value did not change.
        if (enabled) {
            PushHelper.resumePush(context);
        } else {
            PushHelper.stopPush(context);
        }
    }
}
