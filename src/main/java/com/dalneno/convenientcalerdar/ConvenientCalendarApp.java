/*
 * Runs start-up in a fixed order when the process is created. It publishes the instance in a
 * static field, initialises preferences, then loads and applies the SDK config. Permissions are
 * set up only when the stored acceptance flag is true. Later, MainActivity's permission callback
 * reaches onPermissionGranted through the static instance to refresh device data and reload
 * events.
 */
package com.dalneno.convenientcalerdar;

import android.app.Application;

import com.dalneno.convenientcalerdar.calendar.EventManager;
import com.dalneno.convenientcalerdar.permission.PermissionManager;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.dalneno.screenlockcommonlib.device.PrefsHelper;
import com.dalneno.screenlockcommonlib.support.AppInitializer;

/**
 * The application: sets up preferences, the common library and the SDKs before any screen runs.
 */
public class ConvenientCalendarApp extends Application {

    public static ConvenientCalendarApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the static field is non-null for the rest of the process; MainActivity's
        // permission callback relies on it.
        instance = this;
        // PermissionManager and the request layer read PrefsHelper before anything else sets it.
        PrefsHelper.init(this);
        AppInitializer.initSdk(this, AppInitializer.loadSdkConfig(this));
        // Device info and analytics only after the user has agreed to the privacy dialog.
        if (ConfigHelper.getInstance(this).getBoolean("PERMISSION_USER_ACCEPT", false)) {
            PermissionManager.getInstance().initPermissions(this);
        }
    }

    /**
     * Called once the permission request has finished: refreshes the device ids and reloads the
     * events now that the calendar may be readable.
     */
    public void onPermissionGranted() {
        // Device info is refreshed, then saved, then the events are reloaded, so saveDeviceInfo
        // always runs after the update.
        com.dalneno.screenlockcommonlib.device.AppConfig.updateDeviceInfo(this);
        PermissionManager.getInstance().saveDeviceInfo(this);
        EventManager.getInstance().loadEvents();
    }
}
