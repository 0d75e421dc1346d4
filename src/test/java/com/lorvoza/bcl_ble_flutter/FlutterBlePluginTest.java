/*
 * Drives the BLE plugin end to end through its method channel, on an activity built by
 * Robolectric. DartSide sends the calls as Dart would, Prompts answers the permission and
 * Bluetooth dialogs as each test sets it, and SimulatedLock supplies the locks. Replies arrive as
 * JSON arrays: one-element arrays for plain results, [code, message, details] for errors, and a
 * map for a success. The call helper turns a map reply into sorted text so it can be compared.
 */
package com.lorvoza.bcl_ble_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import io.lorvoza.kiw.MainActivity;
import io.lorvoza.kiw.example.DartSide;
import io.lorvoza.kiw.example.Prompts;
import io.lorvoza.kiw.sim.SimulatedLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The BLE plugin through its channel, as Dart calls it. */
@RunWith(RobolectricTestRunner.class)
public class FlutterBlePluginTest {
    private static final String CHANNEL = "bcl_ble_flutter";
    /**
     * MAC addresses of the two simulated locks. The FUKI lock is set up with a master id and
     * password; the TL lock only with a password.
     */
    private static final String FUKI = "A4C138000001", TL = "A4C138000002";

    private ActivityController<MainActivity> controller;
    private DartSide dart;
    private Prompts prompts;

    @Before
    public void start() {
        // A fresh activity and engine for each test, so plugin state does not carry over between
        // tests.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = new DartSide(controller.get().getFlutterEngine());
        prompts = new Prompts(controller.get());
        // Prompts becomes DartSide's whileWaiting hook. The permission and Bluetooth tests rely on
        // it to answer dialogs that open before a reply comes.
        dart.whileWaiting = prompts;
    }

    /** The reply; a map result as its sorted entries, e.g. {command=1, resultValue=1}. */
    private String call(String method, String args) throws Exception {
        String reply = dart.call(CHANNEL, method, args);
        // Only a list whose first item is a map gets reshaped. Answers such as "[true]" or error
        // arrays come back unchanged.
        if (!reply.startsWith("[{")) {
            return reply;
        }
        JSONObject map = new JSONArray(reply).getJSONObject(0);
        // TreeMap sorts the keys, so the JSON key order does not matter. For example,
        // {"resultValue":1,"command":1} becomes {command=1, resultValue=1}.
        Map<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> keys = map.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, map.get(key));
        }
        return sorted.toString();
    }

    private String config(String moduleId, String address, String masterId, String password) throws Exception {
        // moduleId goes in unquoted as a JSON number and the other values as strings. For example,
        // config("1002", FUKI, …) sends "moduleId":1002.
        return call("setConfig", String.format("{\"moduleId\":%s,\"deviceAddress\":\"%s\",\"masterId\":\"%s\",\"password\":\"%s\"}",
                moduleId, address, masterId, password));
    }

    @Test
    public void permissionAndBluetoothPromptsAnswerTheUsersChoice() throws Exception {
        prompts.grantPermissions = false;
        assertEquals("[false]", call("requestPermissions", null));
        prompts.grantPermissions = true;
        assertEquals("[true]", call("requestPermissions", null));

        prompts.enableBluetooth = false;
        assertEquals("[false]", call("enableBluetooth", null));
        // Checks the real adapter state as well as the reply, so a refused prompt must leave
        // Bluetooth off.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        prompts.enableBluetooth = true;
        assertEquals("[true]", call("enableBluetooth", null));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void fukiLockScanConnectStateUnlockLockDisconnect() throws Exception {
        // The lock's master id and password match the config below, so login and unlock succeed.
        SimulatedLock lock = SimulatedLock.fuki(FUKI, "0102", "112233");
        SimulatedLock.bluetooth(true);
        assertEquals("[true]", config("1002", FUKI, "0102", "112233"));
        assertEquals("{deviceType=1002, mac=A4C138000001, peripheralName=FUKI-0001}", call("startScan", null));
        assertEquals("{connectStatus=1}", call("connect", null));
        // Command 1 reports the state (openCloseStatus 1 while locked), command 2 unlocks, command
        // 3 locks, and command 0 only answers success.
        assertEquals("{command=1, openCloseStatus=1, resultValue=1}", call("sendCommand", "{\"command\":1}"));
        assertEquals("{command=2, resultValue=1}", call("sendCommand", "{\"command\":2}"));
        assertEquals(SimulatedLock.OPEN, lock.state);
        assertEquals("{command=3, resultValue=1}", call("sendCommand", "{\"command\":3}"));
        assertEquals(SimulatedLock.CLOSED, lock.state);
        assertEquals("{command=0, resultValue=1}", call("sendCommand", "{\"command\":0}"));
        // An unknown command is answered as an error with code "1" and null details, and the
        // connection stays up for the next steps.
        assertEquals("[\"1\",\"指令暂未支持!\",null]", call("sendCommand", "{\"command\":7}"));
        assertEquals("[\"停止扫描over~\"]", call("stopScan", null));
        assertEquals("{connectStatus=0}", call("disconnect", null));
        assertFalse(lock.isConnected());
        // After disconnecting, commands fail with the not-connected error rather than reaching the
        // lock.
        assertEquals("[\"1\",\"设备未连接!\",null]", call("sendCommand", "{\"command\":1}"));
    }

    @Test
    public void tlLockWithMistakesAlongTheWay() throws Exception {
        SimulatedLock lock = SimulatedLock.tl(TL, "123456");
        // The TL lock's password is 123456, so this config carries a wrong one, and no master id.
        assertEquals("[true]", config("1005", TL, "", "654321"));
        // With Bluetooth still off, the scan fails, and connect then fails because no scan
        // succeeded.
        assertEquals("[\"1\",\"蓝牙未打开 需要打开蓝牙!\",null]", call("startScan", null));
        SimulatedLock.bluetooth(true);
        assertEquals("[\"1\",\"蓝牙设备不存在，请先扫描~~~\",null]", call("connect", null));
        assertEquals("{deviceType=1005, mac=A4C138000002, peripheralName=TL-0002}", call("startScan", null));
        assertEquals("{connectStatus=1}", call("connect", null));
        // The lock refuses the wrong password and the app drops the connection.
        assertEquals("[\"1\",\"指令返回开关锁失败\",null]", call("sendCommand", "{\"command\":2}"));
        assertEquals(SimulatedLock.CLOSED, lock.state);

        // The failed unlock dropped the link, so the right password is followed by a new scan
        // before connecting again.
        config("1005", TL, "", "123456");
        call("startScan", null);
        assertEquals("{connectStatus=1}", call("connect", null));
        assertEquals("{command=2, resultValue=1}", call("sendCommand", "{\"command\":2}"));
        assertEquals(SimulatedLock.OPEN, lock.state);
    }

    @Test
    public void scanWithoutAddressSendsLaterLocksToDart() throws Exception {
        SimulatedLock.fuki(FUKI, "0102", "112233");
        SimulatedLock.tl(TL, "123456");
        SimulatedLock.bluetooth(true);
        // An empty address matches any lock. The first lock found becomes the reply, and later
        // ones are pushed to Dart as onScanResult messages during the one-second pause.
        config("1002", "", "", "");
        assertTrue(call("startScan", null).contains("mac=A4C138000001"));
        dart.pause(1000);
        List<String> sent = dart.received;
        assertTrue(sent.toString(), sent.get(0).startsWith(CHANNEL + " onScanResult ") && sent.get(0).contains("A4C138000002"));
    }

    @Test
    public void detachingFromTheEngineReleasesTheConnection() throws Exception {
        SimulatedLock lock = SimulatedLock.fuki(FUKI, "0102", "112233");
        SimulatedLock.bluetooth(true);
        config("1002", FUKI, "0102", "112233");
        call("startScan", null);
        call("connect", null);
        assertTrue(lock.isConnected());
        // Destroying the activity detaches the plugin from the engine, which must end the lock's
        // connection. The later call answers with the text null rather than a result or error
        // array.
        controller.destroy();
        dart.pause(100);
        assertFalse(lock.isConnected());
        assertEquals("null", call("sendCommand", "{\"command\":1}"));
    }

    @Test
    public void registrarPathServesTheChannelAndBindsTheActivity() throws Exception {
        // With the engine's plugins removed, the channel is served only through the registrar
        // path. The permission reply shows the plugin got both the channel and the activity from
        // it.
        controller.get().getFlutterEngine().getPlugins().removeAll();
        FlutterBlePlugin.registerWith(controller.get().registrarFor(CHANNEL));
        prompts.grantPermissions = false;
        assertEquals("[false]", call("requestPermissions", null));
    }
}
