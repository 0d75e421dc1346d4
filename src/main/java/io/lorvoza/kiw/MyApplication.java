/*
 * Installs multidex and starts Bugly crash reporting before onCreate runs. initBugly reads the
 * current process name from /proc, lets the process named after the package upload reports, and
 * flags the device as a development device when the app is debuggable.
 */
package io.lorvoza.kiw;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.app.FlutterApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MyApplication extends FlutterApplication {

    /**
     * Gives null if the file can't be read or is empty. Arguments end with NUL bytes and readLine
     * stops only at a newline, so trim turns "io.lorvoza.kiw\0" into "io.lorvoza.kiw".
     */
    private static String readProcessCmdline(int pid) {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String cmdline = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(cmdline)) {
                cmdline = cmdline.trim();
            }
            return cmdline;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    // 1、添加bugly
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before Bugly so that classes in secondary dex files can load.
        MultiDex.install(this);
        initBugly("YOUR_BUGLY_APP_ID");
    }

    public void initBugly(String appID) {
        TextUtils.isEmpty(appID);
        // 获取当前包名
        String packageName = this.getPackageName();
        // 获取当前进程名
        String processName = readProcessCmdline(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // A null name counts as the upload process, so a failed read never stops uploads, but an
        // empty name does.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.t(true);
        // 初始化Bugly
        CrashReport.initCrashReport(this, appID, true, strategy);

        // 传入应用是否可调试
        CrashReport.setIsDevelopmentDevice(this, (getApplicationInfo() != null && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
    }

}
