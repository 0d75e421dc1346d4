package io.lorvoza.kiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.lorvoza.keyvox.keyvox_base.KeyvoxBasePlugin;
import io.lorvoza.keyvox.keyvoxbiz.KeyvoxBizPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appSetsUpCrashReportingAndActivityRegistersPlugins() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.appId);
        // Robolectric's pid 0 has no /proc entry: an unread process name counts as the app's own.
        assertTrue(CrashReport.strategy.uploadProcess);
        // This JVM's own process is named after java, not the package: it does not report.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        app.initBugly("YOUR_BUGLY_APP_ID");
        assertFalse(CrashReport.strategy.uploadProcess);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PluginRegistry plugins = activity.getFlutterEngine().getPlugins();
        assertNotNull(plugins.get(KeyvoxBasePlugin.class));
        assertNotNull(plugins.get(KeyvoxBizPlugin.class));
    }
}
