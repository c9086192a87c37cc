/*
 * Plain holder of version and SDK settings, read through getters. Only versionCode has a setter,
 * so on an instance made with new every other field stays null.
 */
package com.dalneno.screenlockcommonlib.config;

/**
 * Version and SDK settings handed to AppInitializer.initSdk. Besides the version code, initSdk
 * reads versionName as the secondary analytics key, desc as the crash-reporting key, url as the
 * push API key and extra as the primary analytics appId/appKey; a field left null skips that SDK.
 */
public class VersionInfo {
    private int versionCode;
    private String versionName;
    private String desc;
    private String url;
    private Extra extra;

    public static class Extra {
        /**
         * appId is a primitive, so it reads 0 when never set, whereas appKey reads null.
         */
        public int appId;
        public String appKey;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public Extra getExtra() {
        return extra;
    }
}
