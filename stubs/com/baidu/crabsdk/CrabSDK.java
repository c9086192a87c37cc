// Stand-in for the Baidu crash-reporting SDK (CrabSDK), which can't be had here. Every call is a
// no-op; nothing is collected or sent.
package com.baidu.crabsdk;

import android.app.Application;

public class CrabSDK {

    public static void setConstantSameCrashExceedLimit(int limit) {
    }

    public static void setOnCrashExceedListener(OnCrashExceedListener listener) {
    }

    public static void init(Application application, String appKey) {
    }

    public static void enableBlockCatch(int mode) {
    }

    public static void setBlockThreshold(int millis) {
    }

    public static void setBehaviorRecordLimit(int limit) {
    }

    public static void setUrlRecordLimit(int limit) {
    }

    public static void setUploadLimitOfSameCrashInOneday(int limit) {
    }

    public static void setUploadLimitOfCrashInOneday(int limit) {
    }

    public static void setUploadLimitOfAnrInOneday(int limit) {
    }

    public static void setChannel(String channel) {
    }

    public static void setCollectScreenshot(boolean collect) {
    }

    public static void setEnableLog(boolean enable) {
    }

    public static void setOnAnrCrashListener(OnAnrCrashListener listener) {
    }
}
