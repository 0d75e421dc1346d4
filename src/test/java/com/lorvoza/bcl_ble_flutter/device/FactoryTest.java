/*
 * Checks the factories that turn a module id or lock-type name into a LockDevice with its command
 * class. It also checks the command-code extraction that reads a frame according to that device's
 * kind, and DeviceCache's sliding one-hour expiry. Devices are built on a Robolectric application
 * with BLUETOOTH_CONNECT granted first, and the cache test advances the virtual clock, so no real
 * waiting occurs.
 */
package com.lorvoza.bcl_ble_flutter.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.transport.packet.CommandPacket;
import com.lorvoza.bcl_ble_flutter.sdk.constants.cache.DeviceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C1:02:03:04:05:06");

    /**
     * Reduces a result to its "Device/Command" class names, or "null", so one string can compare a
     * whole row of factory results.
     */
    private String kind(LockDevice device) {
        return device == null ? "null" : device.getClass().getSimpleName() + "/" + device.getCommand().getClass().getSimpleName();
    }

    @Test
    public void devicesAndCommandsByModuleId() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        StringBuilder kinds = new StringBuilder();
        // The expected mapping, in this order: 1001 gives legacy; 1002 and 1004 give Fuki; 1003,
        // 1005, 1006 and the six-digit 100501 give the generic LockRequest; 1007 gives nothing.
        for (String moduleId : new String[]{"1001", "1002", "1004", "1003", "1005", "1006", "100501", "1007"}) {
            kinds.append(kind(DeviceFactory.createDevice(app, moduleId, remote))).append(' ');
        }
        assertEquals("LegacyBleLock/ModuleResponse FukiLockDevice/FukiLockCommand FukiLockDevice/FukiLockCommand "
                + "LockRequest/LockCommand LockRequest/LockCommand LockRequest/LockCommand LockRequest/LockCommand null ",
                kinds.toString());
        // toLockType names only lock-typed ids and throws IllegalArgumentException for 1001.
        // createDeviceByLockType accepts the type name regardless of case, since both "FUKI" and
        // "tl" work.
        assertEquals("fuki tl", DeviceFactory.toLockType("1004") + " " + DeviceFactory.toLockType("100501"));
        assertEquals("FukiLockDevice/FukiLockCommand LockRequest/LockCommand null",
                kind(DeviceFactory.createDeviceByLockType(app, "FUKI", remote)) + " "
                        + kind(DeviceFactory.createDeviceByLockType(app, "tl", remote)) + " "
                        + kind(DeviceFactory.createDeviceByLockType(app, "other", remote)));
        try {
            DeviceFactory.toLockType("1001");
            throw new AssertionError("1001 has no lock type");
        } catch (IllegalArgumentException expected) {
        }
        // Null and empty ids simply fail to match, with no exception.
        assertFalse(DeviceFactory.isFukiModuleId(null) || DeviceFactory.isTlModuleId(""));
        assertNull(CommandFactory.createCommand(null));
    }

    @Test
    public void extractCommandCodeReadsTheCodeByLockType() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        LockDevice fuki = DeviceFactory.createDevice(app, "1002", remote);
        LockDevice legacy = DeviceFactory.createDevice(app, "1001", remote);
        LockDevice tl = DeviceFactory.createDevice(app, "1003", remote);
        // Each request is queued and next() takes its frame, so the frames below are exactly what
        // the commands send.
        fuki.getCommand().queryInfo("info");
        byte[] fukiFrame = fuki.getCommand().next().data;
        legacy.getCommand().sendCommandByTag("sendGetLockStatus");
        CommandPacket status = legacy.getCommand().next();
        assertEquals("6071", CommandFactory.extractCommandCode(fuki, fukiFrame));
        assertEquals("0A01", CommandFactory.extractCommandCode(legacy, status.data));
        // A TL device reports no code for the legacy frame, and breaking the legacy frame's first
        // header byte also gives empty; only a null frame gives null.
        assertEquals("", CommandFactory.extractCommandCode(tl, status.data));
        status.data[0] = 0x7E;
        assertEquals("", CommandFactory.extractCommandCode(legacy, status.data));
        assertNull(CommandFactory.extractCommandCode(fuki, null));
    }

    /** Instrumented, so that DeviceCache's System.currentTimeMillis follows the virtual clock. */
    @Test
    @Config(instrumentedPackages = "com.lorvoza.bcl_ble_flutter.sdk.constants.cache")
    public void deviceCacheKeepsADeviceAnHourFromItsLastRead() {
        DeviceCache cache = DeviceCache.getInstance();
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C1:02:03:04:05:07");
        // Both devices are stored at minute 0, and a read restarts the hour. The remote, read at
        // minute 50, survives at minute 100, while other, never read, has expired. At minute 160
        // the remote's last read is 60 minutes old and it is gone, so a full hour already counts
        // as expired.
        cache.putDevice(remote);
        cache.putDevice(other);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(50));
        assertSame(remote, cache.getDevice(remote.getAddress()));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(50));
        assertSame(remote, cache.getDevice(remote.getAddress()));
        assertNull(cache.getDevice(other.getAddress()));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(60));
        assertNull(cache.getDevice(remote.getAddress()));
        cache.putDevice(remote);
        // An empty entry in the list does not stop the real address from being removed.
        cache.removeAddresses("", remote.getAddress());
        assertNull(cache.getDevice(remote.getAddress()));
        cache.putDevice(other);
        cache.clear();
        assertNull(cache.getDevice(other.getAddress()));
    }
}
