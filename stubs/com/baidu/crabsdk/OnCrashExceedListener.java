// Stand-in for the Baidu crash-reporting SDK's OnCrashExceedListener, which can't be had here.
package com.baidu.crabsdk;

public interface OnCrashExceedListener {
    void onCrashExceedCallback();
}
