/*
 * Sets up app-wide services at startup. loadSdkConfig reads the "appdefine" asset as JSON and
 * turns its APPID into a VersionInfo. initSdk stores the application context and records the
 * install date. Given a non-null VersionInfo, it then copies its fields into AppConfig,
 * CalendarAnalytics, the HTTP client, crash reporting and PushHelper. appContext is assigned first
 * in initSdk because recordInstallDate reads it, so recordInstallDate must run only after
 * appContext is set.
 */
package com.dalneno.screenlockcommonlib.support;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.crabsdk.OnAnrCrashListener;
import com.baidu.crabsdk.OnCrashExceedListener;
import com.dalneno.screenlockcommonlib.config.VersionInfo;
import com.dalneno.screenlockcommonlib.device.AppConfig;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.dalneno.screenlockcommonlib.device.PrefsHelper;
import com.dalneno.screenlockcommonlib.http.HttpClientUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class AppInitializer {

    /**
     * Assigned by initSdk and read by recordInstallDate through ConfigHelper.
     */
    public static Context appContext;

    public static VersionInfo loadSdkConfig(Context context) {
        VersionInfo versionInfo;
        try {
            String json = FileUtils.readAssetText(context, "appdefine");

            JSONObject jsonObject = new JSONObject(json);
            // APPID becomes the version code; a missing key gives 0.
            int appId = jsonObject.optInt("APPID", 0);
            versionInfo = new VersionInfo();
            versionInfo.setVersionCode(appId);
        } catch (Exception e) {
            // A missing asset, which makes readAssetText return null, or text that is not valid
            // JSON ends here and yields an empty VersionInfo instead of throwing.
            e.printStackTrace();
            versionInfo = new VersionInfo();
        }
        return versionInfo;
    }

    public static void initSdk(Application context, VersionInfo versionInfo) {
        appContext = context;

        // Runs even when versionInfo is null, so the install date is recorded either way.
        recordInstallDate();
        if (versionInfo != null) {
            PrefsHelper.init(context);

            // AppConfig.init runs before the version fields are assigned and before
            // AppConfig.channel is read below.
            AppConfig.init(appContext);

            AppConfig.versionCode = versionInfo.getVersionCode();
            // Example: a version code of 42 becomes the text "42".
            AppConfig.versionCodeText = String.valueOf(AppConfig.versionCode);
            if(!TextUtils.isEmpty(versionInfo.getVersionName())) {
                CalendarAnalytics.secondaryKey = versionInfo.getVersionName();
            }

            if (versionInfo.getExtra() != null) {
                CalendarAnalytics.appId = versionInfo.getExtra().appId;
                CalendarAnalytics.appKey = versionInfo.getExtra().appKey;
            }
            // The channel comes from AppConfig, not from versionInfo; writing it back to
            // AppConfig.channel leaves it unchanged.
            String channel = AppConfig.channel;
            if (!TextUtils.isEmpty(channel)) {
                HttpClientUtil.setChannel(channel);
                AppConfig.channel = channel;
                CalendarAnalytics.setUserTag(channel);
            }

            // The description field serves as the crash-reporting key and the URL field as the
            // push API key; each is used only when non-empty.
            if (!TextUtils.isEmpty(versionInfo.getDesc()))
                initCrashReporting(context, versionInfo.getDesc(), channel);

            if (!TextUtils.isEmpty(versionInfo.getUrl()))
                PushHelper.apiKey = versionInfo.getUrl();
        }
    }

    /**
     * Sets the same-crash limit and its listener before CrabSDK.init and the remaining options
     * after it; every callback registered here only writes to the log.
     */
    public static void initCrashReporting(Application context, String key, String appTag) {
        // Going by the log text in the listener below, the exceed callback fires when the same
        // crash keeps happening past this limit of 3.
        CrabSDK.setConstantSameCrashExceedLimit(3);
        CrabSDK.setOnCrashExceedListener(new OnCrashExceedListener() {
            @Override
            public void onCrashExceedCallback() {
                Log.e("^^^^^^^^^^^^^^^^^", "同一crash连续发生，回调此方法！");
            }
        });

        CrabSDK.init(context, key);
        CrabSDK.enableBlockCatch(-1);
        CrabSDK.setBlockThreshold(2000);
        CrabSDK.setBehaviorRecordLimit(8);
        CrabSDK.setUrlRecordLimit(8);
        CrabSDK.setUploadLimitOfSameCrashInOneday(-1);
        CrabSDK.setUploadLimitOfCrashInOneday(-1);
        CrabSDK.setUploadLimitOfAnrInOneday(-1);
        CrabSDK.setChannel(appTag);
        CrabSDK.setCollectScreenshot(true);
        CrabSDK.setEnableLog(true);
        // These callbacks only log the thread, error, signal or ANR map they receive.
        CrabSDK.setOnAnrCrashListener(new OnAnrCrashListener() {

            @Override
            public void onNativeCrashStarted(Error e, String s, int i) {
                Log.e("#############", "Native Crash Callback-- " + e.toString() + "\n" + s + "\n signal: " + i);
            }

            @Override
            public void onAnrStarted(Map anr) {
                Log.e("#############", "Anr Callback-- " + anr.toString());
            }

            @Override
            public void onCrashStarted(Thread t, Throwable e) {
                Log.e("#############", "Crash Callback-- " + t.toString() + "\n Throwable: " + e.toString());
            }
        });
    }

    /**
     * Saves today's date as yyyy-MM-dd only when none is stored; an empty stored value counts as
     * not recorded. Later calls reuse the saved string, so AppConfig keeps the first recorded
     * date.
     */
    public static void recordInstallDate() {
        ConfigHelper configHelper = ConfigHelper.getInstance(appContext);
        String installDate = configHelper.getString("config_install_date", "");
        if(TextUtils.isEmpty(installDate)) {
            Date currentDate = new Date();
            // SimpleDateFormat uses the device's default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            installDate = sdf.format(currentDate);
            ConfigHelper.getInstance(appContext).putString("config_install_date", installDate);
        }
        AppConfig.setInstallDate(installDate);
    }
}
