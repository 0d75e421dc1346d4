/*
 * Exercises LockBleManager directly on Robolectric's paused main looper: each manager call queues
 * work, and after(ms) advances the virtual clock and collects what the callbacks reported. A scan
 * is given 1100 ms and a connect 1500 ms of virtual time. Answers are recorded as "ok" plus a
 * sorted map or "error" plus a message, so each test compares plain strings. The tests cover
 * choosing a lock by address, connecting and logging in, state, unlock and lock commands, wrong
 * passwords, and lost connections. SimulatedLock sets the Bluetooth state and the locks in range.
 */
package com.lorvoza.bcl_ble_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.lorvoza.kiw.sim.SimulatedLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** LockBleManager as the plugin drives it, against simulated locks. */
@RunWith(RobolectricTestRunner.class)
public class LockBleManagerTest {
    private static final String FUKI = "A4C138000001", TL = "A4C138000002";

    /**
     * Shared by both callbacks in the order they fire; after() empties it, so each check sees only
     * new answers.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * The map is copied into a TreeMap, so the text lists keys in sorted order, e.g. ok
     * {connectStatus=1}.
     */
    private final LockBleManager.SuccessCallback ok = args -> answers.add("ok " + new TreeMap<>((Map<?, ?>) args));
    /**
     * Only the message is kept; the error code is dropped.
     */
    private final ResultCallback error = (code, message) -> answers.add("error " + message);

    /**
     * A new manager for each call, all seeing the same simulated locks. masterId and password may
     * be null, as for TL locks.
     */
    private LockBleManager manager(String moduleId, String address, String masterId, String password) {
        LockConfig config = new LockConfig();
        config.moduleId = moduleId;
        config.deviceAddress = address;
        config.masterId = masterId;
        config.password = password;
        LockBleManager manager = new LockBleManager(RuntimeEnvironment.getApplication());
        manager.setConfig(config);
        return manager;
    }

    /** Lets the virtual clock run, then answers what came back meanwhile. */
    private List<String> after(long ms) {
        // Runs every task due within ms of virtual time. after(0) runs only tasks already due,
        // which is how errors reported at once are caught.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        List<String> got = new ArrayList<>(answers);
        answers.clear();
        return got;
    }

    /**
     * The scan must finish within its 1100 ms before connect, since connect fails without a found
     * device. Only connect's answers are returned.
     */
    private List<String> scanAndConnect(LockBleManager manager) {
        manager.startScanDevice(ok, error);
        after(1100);
        manager.connect(ok, error);
        return after(1500);
    }

    @Test
    public void scanFindsTheConfiguredLockOnly() {
        SimulatedLock.fuki(FUKI, "0102", "112233");
        SimulatedLock.tl(TL, "123456");
        LockBleManager fuki = manager("1002", FUKI, "0102", "112233");
        fuki.startScanDevice(ok, error);
        // Bluetooth is off, so the scan fails before any time passes.
        assertEquals(List.of("error 蓝牙未打开 需要打开蓝牙!"), after(0));

        SimulatedLock.bluetooth(true);
        fuki.startScanDevice(ok, error);
        assertEquals(List.of("ok {deviceType=1002, mac=A4C138000001, peripheralName=FUKI-0001}"), after(1100));
        // A TL lock is picked by the address in its manufacturer data 89.
        manager("1005", TL, null, "123456").startScanDevice(ok, error);
        assertEquals(List.of("ok {deviceType=1005, mac=A4C138000002, peripheralName=TL-0002}"), after(1100));
        // No simulated lock has this address, so the scan window ends with the not-found error.
        manager("1002", "A4C1380000FF", "0102", "112233").startScanDevice(ok, error);
        assertEquals(List.of("error 未扫描到目标设备!"), after(1100));
        // With no address, each lock found is reported.
        manager("1002", "", null, null).startScanDevice(ok, error);
        // subList(0, 2) checks only the first two reports, since the scan may report a lock again.
        assertEquals(List.of("ok {deviceType=1002, mac=A4C138000001, peripheralName=FUKI-0001}",
                "ok {deviceType=1002, mac=A4C138000002, peripheralName=TL-0002}"), after(1100).subList(0, 2));
    }

    @Test
    public void connectLogsInToFukiAndTurnsOnTlNotifications() {
        SimulatedLock.bluetooth(true);
        SimulatedLock fuki = SimulatedLock.fuki(FUKI, "0102", "112233");
        SimulatedLock tl = SimulatedLock.tl(TL, "123456");
        LockBleManager manager = manager("1002", FUKI, "0102", "112233");
        manager.connect(ok, error);
        // Connecting before any scan fails at once.
        assertEquals(List.of("error 蓝牙设备不存在，请先扫描~~~"), after(0));
        assertEquals(List.of("ok {connectStatus=1}"), scanAndConnect(manager));
        assertTrue(fuki.isConnected());
        // A second connect leaves the live link alone.
        manager.connect(ok, error);
        // A second connect on a live link is refused and the link stays up.
        assertEquals(List.of("error 目标设备已连接或者连接中~~~"), after(1500));
        assertTrue(fuki.isConnected());
        // A null callback is allowed when no answer is needed.
        manager.disconnect(null);
        assertFalse(fuki.isConnected());

        // Module id 1003 with the TL address still connects, because the lock is chosen by
        // address.
        assertEquals(List.of("ok {connectStatus=1}"), scanAndConnect(manager("1003", TL, null, "123456")));
        assertTrue(tl.isConnected());

        manager = manager("1004", FUKI, "0102", "999999");
        // Password 999999 does not match the FUKI lock's 112233, so login fails and the link is
        // not kept.
        assertEquals(List.of("error 登录失败~~~"), scanAndConnect(manager));
        assertFalse(fuki.isConnected());

        manager.startScanDevice(ok, error);
        after(1100);
        // Bluetooth goes off between scan and connect, so connect gives up with its Bluetooth-off
        // error.
        SimulatedLock.bluetooth(false);
        manager.connect(ok, error);
        assertEquals(List.of("error 蓝牙未开启，放弃连接~~~"), after(1500));
    }

    @Test
    public void stateUnlockAndLock() {
        SimulatedLock.bluetooth(true);
        SimulatedLock fuki = SimulatedLock.fuki(FUKI, "0102", "112233");
        LockBleManager manager = manager("1002", FUKI, "0102", "112233");
        scanAndConnect(manager);
        manager.sendCommand(1, ok, error);
        assertEquals(List.of("ok {command=1, openCloseStatus=1, resultValue=1}"), after(100));
        manager.sendCommand(2, ok, error);
        assertEquals(List.of("ok {command=2, resultValue=1}"), after(100));
        assertEquals(SimulatedLock.OPEN, fuki.state);
        manager.sendCommand(1, ok, error);
        // The state reply tracks the lock: openCloseStatus 1 while locked and 3 after the unlock
        // above.
        assertEquals(List.of("ok {command=1, openCloseStatus=3, resultValue=1}"), after(100));
        manager.sendCommand(3, ok, error);
        assertEquals(List.of("ok {command=3, resultValue=1}"), after(100));
        assertEquals(SimulatedLock.CLOSED, fuki.state);
        manager.disconnect(null);

        SimulatedLock tl = SimulatedLock.tl(TL, "123456");
        manager = manager("1006", TL, null, "123456");
        scanAndConnect(manager);
        manager.sendCommand(2, ok, error);
        assertEquals(List.of("ok {command=2, resultValue=1}"), after(100));
        assertEquals(SimulatedLock.OPEN, tl.state);
        manager.sendCommand(1, ok, error);
        assertEquals(List.of("ok {command=1, openCloseStatus=3, resultValue=1}"), after(100));
        manager.sendCommand(3, ok, error);
        assertEquals(List.of("ok {command=3, resultValue=1}"), after(100));
        assertEquals(SimulatedLock.CLOSED, tl.state);
        manager.disconnect(null);

        // A TL lock checks the password on each unlock; a wrong one is refused and the link dropped.
        manager = manager("100501", TL, null, "654321");
        scanAndConnect(manager);
        manager.sendCommand(2, ok, error);
        assertEquals(List.of("error 指令返回开关锁失败"), after(100));
        assertEquals(SimulatedLock.CLOSED, tl.state);
        assertFalse(tl.isConnected());
    }

    @Test
    public void commandsNeedAConnectionAndDisconnectEndsIt() {
        SimulatedLock.bluetooth(true);
        SimulatedLock tl = SimulatedLock.tl(TL, "123456");
        LockBleManager manager = manager("1005", TL, null, "123456");
        manager.sendCommand(1, ok, error);
        // With no connection, the error comes back without any time passing.
        assertEquals(List.of("error 设备未连接!"), after(0));
        scanAndConnect(manager);
        manager.sendCommand(0, ok, error);
        manager.sendCommand(9, ok, error);
        // Command 0 and the unsupported command 9 are both answered at once, in call order.
        assertEquals(List.of("ok {command=0, resultValue=1}", "error 指令暂未支持!"), after(0));

        manager.disconnect(ok);
        // Given a callback, disconnect reports connectStatus 0.
        assertEquals(List.of("ok {connectStatus=0}"), after(100));
        assertFalse(tl.isConnected());
        manager.sendCommand(2, ok, error);
        assertEquals(List.of("error 设备未连接!"), after(0));

        // Bluetooth going off drops the link, and the manager sees it.
        scanAndConnect(manager);
        SimulatedLock.bluetooth(false);
        // 200 ms lets the Bluetooth-off event reach the manager. Later commands then get the
        // not-connected error.
        after(200);
        assertFalse(tl.isConnected());
        manager.sendCommand(1, ok, error);
        assertEquals(List.of("error 设备未连接!"), after(0));
    }
}
