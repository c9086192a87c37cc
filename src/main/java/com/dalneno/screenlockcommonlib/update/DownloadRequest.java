/*
 * Serializable value holder describing one download: title, target path and file name, source URL,
 * flags, version code and the id of the notification tied to it. Callers fill it through setters
 * after the no-arg constructor, as UpdateHelper does before passing it to DownloadService.start.
 * The directory and resulting apk File fields are set separately.
 */
package com.dalneno.screenlockcommonlib.update;

import android.app.Notification;

import java.io.File;
import java.io.Serializable;

public class DownloadRequest implements Serializable {
    private String title;
    private String path;
    private String fileName;
    private String url;
    private int flags;
    /**
     * Public and without accessors; no method of this class reads or writes it.
     */
    public int versionCode;
    private int notificationId;
    /**
     * Transient, so the notification is dropped on serialization and comes back null.
     */
    private transient Notification notification;

    /**
     * File is Serializable, so these are kept when the request is serialized.
     */
    private File directory, apkFile;

    /**
     * url, fileName and versionCode are not assigned here and keep their defaults of null, null
     * and 0.
     */
    public DownloadRequest() {
        this.title = null;
        this.path = null;
        this.flags = 0;

        this.notificationId = 0;
        this.notification = null;

        directory = null;
        apkFile = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    public void setApkFile(File apkFile) {
        this.apkFile = apkFile;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getFlags() {
        return flags;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getFileName() {
        return fileName;
    }

    public File getDirectory() {
        return directory;
    }

    public File getApkFile() {
        return apkFile;
    }
}
