// Stand-in for the Bugly crash-reporting SDK, a remote service: it only keeps what it is told.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static String appId;
    public static boolean debugLog;
    public static UserStrategy strategy;
    public static boolean developmentDevice;

    public static void initCrashReport(Context context, String appId, boolean debugLog, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.debugLog = debugLog;
        CrashReport.strategy = strategy;
    }

    public static void setIsDevelopmentDevice(Context context, boolean developmentDevice) {
        CrashReport.developmentDevice = developmentDevice;
    }

    public static class UserStrategy {
        public boolean uploadProcess;
        public boolean t;

        public UserStrategy(Context context) {
        }

        /** Whether this process reports crashes. */
        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }

        public void t(boolean value) {
            t = value;
        }
    }
}
