/*
 * Drives the method channels "keyvox_base" and "keyvoxbiz" through a DartSide on the engine of a
 * Robolectric-built MainActivity, and compares each reply as text. start() runs before every test,
 * so each test gets a fresh activity and engine. getPlatformVersion must answer the version, and
 * any other method must answer the text "null". The second test removes all plugins, then
 * registers both again through the old registrar API.
 */
package io.lorvoza.keyvox;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import io.lorvoza.keyvox.keyvox_base.KeyvoxBasePlugin;
import io.lorvoza.keyvox.keyvoxbiz.KeyvoxBizPlugin;
import io.lorvoza.kiw.MainActivity;
import io.lorvoza.kiw.example.DartSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyvoxPluginsTest {
    /**
     * A success reply is encoded as a one-element JSON array, so on release 13 this reads
     * ["Android 13"].
     */
    private static final String VERSION = "[\"Android " + Build.VERSION.RELEASE + "\"]";
    private MainActivity activity;
    private DartSide dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity.getFlutterEngine());
    }

    @Test
    public void bothChannelsAnswerThePlatformVersionAndNothingElse() throws Exception {
        for (String channel : new String[] {"keyvox_base", "keyvoxbiz"}) {
            assertEquals(VERSION, dart.call(channel, "getPlatformVersion", null));
            assertEquals("null", dart.call(channel, "getBatteryLevel", "{\"unit\":\"percent\"}"));
        }
    }

    @Test
    public void registrarPathAnswersAfterTheEngineDetached() throws Exception {
        activity.getFlutterEngine().getPlugins().removeAll();
        assertEquals("null", dart.call("keyvox_base", "getPlatformVersion", null));

        // The registrar's messenger is this same engine's DartExecutor, so DartSide reaches the
        // plugins registered this way on the same channel names.
        KeyvoxBasePlugin.registerWith(activity.registrarFor("keyvox_base"));
        KeyvoxBizPlugin.registerWith(activity.registrarFor("keyvoxbiz"));
        assertEquals(VERSION, dart.call("keyvox_base", "getPlatformVersion", null));
        assertEquals(VERSION, dart.call("keyvoxbiz", "getPlatformVersion", null));
        assertEquals("null", dart.call("keyvoxbiz", "getBatteryLevel", null));
    }
}
