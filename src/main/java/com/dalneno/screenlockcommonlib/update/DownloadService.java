/*
 * onHandleIntent reads the DownloadRequest that start put in the intent, posts an indeterminate
 * notification, and streams the file with download while moving the progress bar. It then cancels
 * the notification and either opens the installer on the file, or deletes the file and shows a
 * failure toast. IntentService runs requests one at a time on its worker thread, so the blocking
 * network and file calls here stay off the main thread.
 */
package com.dalneno.screenlockcommonlib.update;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalneno.convenientcalerdar.util.UrlUtils;
import com.dalneno.screenlockcommonlib.R;
import com.dalneno.screenlockcommonlib.support.ToastUtil;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a DownloadRequest's file into the app's files dir (getPath()/getFileName()) on a
 * worker thread with a progress notification, then hands it to the package installer.
 */
public class DownloadService extends IntentService {
    private static final String EXTRA_REQUEST = "download_request";
    private static final String CHANNEL_ID = "download";

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * The request travels as a Serializable extra, so DownloadRequest must be serializable to be
     * read back in onHandleIntent.
     */
    public static void start(Context context, DownloadRequest request) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_REQUEST, request);
        context.startService(intent);
    }

    /** Where a request with this path and file name is stored. */
    public static File getTargetFile(Context context, String path, String fileName) {
        // For example, path "apk" and file name "a.apk" give <files dir>/apk/a.apk; download
        // creates the path folder.
        return new File(new File(context.getFilesDir(), path), fileName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        DownloadRequest request = (DownloadRequest) intent.getSerializableExtra(EXTRA_REQUEST);
        if (request == null)
            return;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, request.getTitle(), NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(request.getTitle())
                .setOngoing(true)
                .setProgress(100, 0, true);
        nm.notify(request.getNotificationId(), builder.build());

        File file = getTargetFile(this, request.getPath(), request.getFileName());
        boolean ok = download(request, file, nm, builder);
        // Cancelled before the install or the toast, so neither a finished nor a failed download
        // leaves the ongoing notification behind.
        nm.cancel(request.getNotificationId());
        if (ok) {
            install(file);
        } else {
            // A partly written file is removed on every failure.
            file.delete();
            ToastUtil.showShort(this, getString(R.string.update_download_failed));
        }
    }

    private boolean download(DownloadRequest request, File file, NotificationManager nm, Notification.Builder builder) {
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(UrlUtils.toServer(this, request.getUrl())).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            // getContentLength returns -1 when the server sends no length; percent then stays -1,
            // never reaches lastPercent + 5, and the bar stays indeterminate.
            long total = conn.getContentLength();
            long done = 0;
            int lastPercent = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // done * 100 is computed in long, so files above about 21 MB cannot overflow
                    // an int.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    // Posts only every five points to keep notify calls few: with total 1,000,000,
                    // reaching 60,000 bytes gives percent 6, which posts and sets lastPercent to
                    // 6, so the next post waits for 11.
                    if (percent >= lastPercent + 5) {
                        lastPercent = percent;
                        builder.setProgress(100, percent, false);
                        nm.notify(request.getNotificationId(), builder.build());
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // An empty 200 response counts as a failed download.
            return done > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private void install(File file) {
        try {
            Uri uri = AndPermission.getFileUri(this, file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a service context, and the read grant
            // lets the installer open the file Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShort(this, getString(R.string.update_download_failed));
        }
    }
}
