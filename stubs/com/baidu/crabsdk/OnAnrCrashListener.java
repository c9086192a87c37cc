// Stand-in for the Baidu crash-reporting SDK's OnAnrCrashListener, which can't be had here.
package com.baidu.crabsdk;

import java.util.Map;

public interface OnAnrCrashListener {
    void onNativeCrashStarted(Error error, String info, int signal);

    void onAnrStarted(Map anr);

    void onCrashStarted(Thread thread, Throwable throwable);
}
