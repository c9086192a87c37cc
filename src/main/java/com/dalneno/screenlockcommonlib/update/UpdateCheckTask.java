/*
 * Background update check tied to an activity. onPreExecute shows the activity's dialog 0,
 * doInBackground fills the shared info field and returns 1 only when the fetched version code
 * exceeds AppConfig.versionCode, and onPostExecute removes the dialog and passes info to
 * UpdateHelper.showUpdateDialog. The activity is held weakly and each step checks that it is still
 * present.
 */
package com.dalneno.screenlockcommonlib.update;

import android.app.Activity;

import com.dalneno.screenlockcommonlib.device.AppConfig;

import java.lang.ref.WeakReference;

public class UpdateCheckTask extends UpdateTask {
    private WeakReference<Activity> activityRef;
    /**
     * Filled by doInBackground and read by onPostExecute, carrying the fetched data between the
     * two phases.
     */
    private UpdateInfo info = new UpdateInfo();
    /**
     * When true, a result of 0 shows nothing and any update dialog is subject to the hint
     * throttling in UpdateHelper.
     */
    private boolean showHint = false;

    public UpdateCheckTask(Activity activity, boolean showHint) {
        activityRef = new WeakReference<Activity>(activity);
        this.showHint = showHint;
    }

    public UpdateCheckTask(Activity activity) {
        this(activity, false);
    }

    @Override
    protected void onPreExecute() {
        Activity act = activityRef.get();
        if (act != null)
            act.showDialog(0);
    }

    @Override
    protected void onPostExecute(int result) {
        Activity act = activityRef.get();
        if (act != null)
            act.removeDialog(0);
        // Without showHint a result of 0 still reaches showUpdateDialog, which then reports that
        // the app is current.
        if (result == 0 && showHint) {
            return;
        }
        try {
            Activity activity = activityRef.get();
            if (activity != null) {
                UpdateHelper.showUpdateDialog(activity, info, true, showHint, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int doInBackground() {
        try {
            Activity activity = activityRef.get();
            // A failed fetch or any exception falls through to 0, the same as no update.
            if (UpdateHelper.fetchUpdateInfo(activity, info)) {
                if (info.versionCode > AppConfig.versionCode) {
                    return 1;
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(int progress) {
    }
}
