/*
 * Drives the app-update flow. fetchUpdateInfo queries the update server through UpdateChecker and
 * fills an UpdateInfo when the reply's Code is 0. showUpdateDialog uses that info to offer an
 * optional upgrade, force one, or report that the app is current; both upgrade paths build the
 * same DownloadRequest for DownloadService. Timing state lives in ConfigHelper: "updateCheckDate"
 * limits checks to one per day and "updateHintDate" quiets hint dialogs after a cancel.
 */
package com.dalneno.screenlockcommonlib.update;

import android.content.Context;
import android.os.Process;
import android.view.View;

import com.commonUi.commonDialog.CommonDialog;
import com.dalneno.screenlockcommonlib.R;
import com.dalneno.screenlockcommonlib.support.TextCodec;
import com.dalneno.screenlockcommonlib.device.AppConfig;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;
import com.dalneno.screenlockcommonlib.device.ConfigHelper;
import com.dalneno.screenlockcommonlib.device.VersionUtils;
import com.dalneno.screenlockcommonlib.net.UpdateChecker;

import java.io.File;

import org.json.JSONObject;

public class UpdateHelper {

    /**
     * Analytics event ids for show, upgrade and cancel, starting at -1; the optional-upgrade
     * dialog logs them only when positive.
     */
    public static int showStatId = -1,
            updateStatId = -1,
            cancelStatId = -1;

    /**
     * Returns true only when the request succeeds, the body parses to a JSON object and its "Code"
     * is 0, with a missing Code read as -1; every exception is caught and leaves false.
     */
    public static boolean fetchUpdateInfo(Context context, UpdateInfo info) {
        boolean result = false;
        try {
            UpdateChecker updateChecker = new UpdateChecker(context);
            StringBuffer strResult = new StringBuffer();
            // info.requestParams supplies the request parameters, and the response body is written
            // into strResult.
            if (updateChecker.checkUpdate(AppConfig.updateUrl, strResult, info.requestParams)) {
                try {
                    JSONObject jsonObject = TextCodec.parseJson(strResult.toString());
                    if (jsonObject != null) {
                        int code = jsonObject.optInt("Code", -1);
                        if (code == 0) {
                            info.source = AppConfig.updateSource;
                            info.parse(context, jsonObject);
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * compareVc picks the baseline: true compares with the installed version code from
     * VersionUtils, false with AppConfig.versionCode. alertLatest shows the latest-version dialog
     * when nothing newer exists. showHint makes the optional dialog depend on isHintExpired and
     * records the time of a cancel.
     */
    public static void showUpdateDialog(final Context context, final UpdateInfo info, boolean alertLatest, final boolean showHint, Boolean compareVc) {
        final ConfigHelper configHelper = ConfigHelper.getInstance(context);
        // force_update is stored before any version check, so it always reflects the latest info
        // passed in, even when no dialog appears.
        configHelper.putInt("force_update", info.forceUpdate);
        configHelper.commit();
        boolean hasNewVersion = false;
        if (compareVc) {
            hasNewVersion = info.versionCode > VersionUtils.getVersionCode(context);
        } else {
            hasNewVersion = info.versionCode > AppConfig.versionCode;
        }
        // showForceUpdate runs only when a newer version exists; when it returns true it has
        // already shown its own dialog, so the optional one is skipped.
        if (hasNewVersion && !showForceUpdate(context, info)) {//存在新版本且非强制升级
            // Without showHint the dialog always appears; with it, only once the last hint has
            // expired.
            if (!showHint || isHintExpired(context)) {
                final CommonDialog dialog = new CommonDialog(context).builder();
                dialog.setMessage(R.string.update_new_version);
                dialog.setTitle(R.string.update_msg);
                dialog.setPositiveButton(R.string.update_self, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateStatId > 0)
                            CalendarAnalytics.logEvent(context, updateStatId);
                        DownloadRequest request = new DownloadRequest();
                        request.setTitle(context.getString(R.string.app_name));
                        request.setPath("/SloganCalendar/soft");
                        request.setFileName("update.apk");
                        request.setUrl(info.downloadUrl);
                        request.setNotificationId(3002);
                        DownloadService.start(context, request);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelStatId > 0)
                            CalendarAnalytics.logEvent(context, cancelStatId);
                        // Only a hint-driven cancel records the time that isHintExpired later
                        // checks.
                        if (showHint) {
                            configHelper.putLong("updateHintDate", System.currentTimeMillis());
                            configHelper.commit();
                        }
                    }
                });
                if (showStatId > 0)
                    CalendarAnalytics.logEvent(context, showStatId);
                dialog.show();
            }
        } else if (!hasNewVersion) {
            if (alertLatest)
                showLatestVersionDialog(context);
            File apkFile = DownloadService.getTargetFile(context, "/SloganCalendar/soft", "update.apk");
            if (apkFile.exists())
                apkFile.delete();
        }
    }

    /**
     * At most once a day: true when "updateCheckDate" is 0 (UIWelcome resets it) or at least 24 h
     * old, and then stores the current time.
     */
    public static boolean shouldCheckUpdate(Context context) {
        ConfigHelper config = ConfigHelper.getInstance(context);
        long last = config.getLong("updateCheckDate", 0L);
        long now = System.currentTimeMillis();
        // For example, a last check 23 h ago returns false; at 24 h or more it returns true and
        // stores the new time.
        if (last > 0 && now - last < 24 * 3600 * 1000L)
            return false;
        config.putLong("updateCheckDate", now);
        config.commit();
        return true;
    }

    public static boolean isHintExpired(Context context) {
        boolean result = false;
        ConfigHelper config = ConfigHelper.getInstance(context);
        long lastHintTime = config.getLong("updateHintDate", 0L);
        // No stored hint time, 0 or less, counts as expired.
        if (lastHintTime <= 0)
            result = true;
        else {
            long span = System.currentTimeMillis() - lastHintTime;
            // Integer division counts whole days, so 3.9 days gives 3 and stays false; the hint
            // returns from 4 whole days on.
            if (span / (3600 * 24 * 1000) > 3) {//三天一次
                result = true;
            }
        }
        return result;
    }

    public static void showLatestVersionDialog(final Context context) {
        final CommonDialog dialog = new CommonDialog(context).builder().setTitle(context.getString(R.string.update_msg)).setMessage(context.getString(R.string.version_is_last));
        dialog.setPositiveButton(context.getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarAnalytics.logEvent(context, showStatId);
            }
        });
        dialog.getPositiveButton().setTextColor(context.getResources().getColor(R.color.common_golden));
        dialog.show();
    }

    /**
     * Shows a non-cancellable dialog when forceUpdate is 1 and the installed version code is below
     * minVersionCode. Its negative button kills the app's own process, and its positive button
     * starts the same download as the optional path. Returns true only when the dialog is shown.
     */
    private static boolean showForceUpdate(final Context context, final UpdateInfo info) {
        boolean result = false;
        int versionCode = VersionUtils.getVersionCode(context);
        if (info.forceUpdate == 1 && versionCode < info.minVersionCode) {
            final CommonDialog dialog = new CommonDialog(context).builder().setCancelable(false).setMessage(R.string.update_new_version);
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Process.killProcess(Process.myPid());
                }
            });
            dialog.setPositiveButton("升级", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadRequest request = new DownloadRequest();
                    request.setTitle(context.getString(R.string.app_name));
                    request.setPath("/SloganCalendar/soft");
                    request.setFileName("update.apk");
                    request.setUrl(info.downloadUrl);
                    request.setNotificationId(3002);
                    DownloadService.start(context, request);
                }
            });
            dialog.show();
            result = true;
        }
        return result;
    }
}
