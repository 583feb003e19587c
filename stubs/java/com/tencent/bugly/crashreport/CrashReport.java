package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Bugly crash reporting SDK, which only reports to its maker's servers. Nothing
 * is reported; crashes go to the log as usual.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting is not available in this build (app id " + appId + ")");
    }
}
