/*
 * Exercises BLE device selection at three levels: DeviceFilter.isTarget judging a name, an address
 * and an advert payload; BleDevice.matches judging a wrapped remote device and its parsed scan
 * record; and BleScanner turning shadow scan results into ScanListener calls. The scanner test
 * depends on Robolectric state set in order: the shadow adapter's enabled flag, results queued on
 * the shadow LE scanner before scanning, and the main looper clock, whose advance ends a 1000 ms
 * scan.
 */
package com.lorvoza.bcl_ble_flutter.ble.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.lorvoza.bcl_ble_flutter.ble.core.address.AddressFormatter;
import com.lorvoza.bcl_ble_flutter.ble.core.connect.ScanListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ScanFilterTest {

    /**
     * These are the ASCII bytes of the text, not parsed hex, so the data filters below compare
     * their pattern as text against these twelve characters.
     */
    private static final byte[] TL_DATA = "C10203040506".getBytes();

    @Test
    public void isTarget() {
        // An address filter is expected to match the colonless lowercase pattern against the
        // colon-separated address in either case, with no advert data needed.
        DeviceFilter byAddress = new DeviceFilter(null, "c10203040506", AddressFormatter.DEFAULT);
        assertTrue(byAddress.isTarget(null, "c1:02:03:04:05:06", null));
        // A wrong last address byte rejects the device even when matching data is given, so data
        // cannot make up for an address miss.
        assertFalse(byAddress.isTarget(null, "C1:02:03:04:05:07", TL_DATA));

        // A name filter is a case-sensitive substring test, and an empty address rejects the
        // device even when the name fits.
        DeviceFilter byName = new DeviceFilter("LOCK", null);
        assertTrue(byName.isTarget("BCL-LOCK-01", "C1:02:03:04:05:07", null));
        assertFalse(byName.isTarget("bcl-lock-01", "C1:02:03:04:05:07", null));
        assertFalse(byName.isTarget("BCL-LOCK-01", "", null));

        // A data filter on company id 89, the id that advert writes; the pattern's surrounding
        // spaces are dropped, so "C10203" fits the start of TL_DATA while "C10204" and null data
        // fail.
        DeviceFilter byData = new DeviceFilter(89, " C10203 ");
        assertTrue(byData.isTarget(null, "C1:02:03:04:05:07", TL_DATA));
        assertFalse(byData.isTarget(null, "C1:02:03:04:05:07", "C10204".getBytes()));
        assertFalse(byData.isTarget(null, "C1:02:03:04:05:07", null));
        // An empty data pattern accepts any payload that carries the right id.
        assertTrue(new DeviceFilter(89, "").isTarget(null, "C1:02:03:04:05:07", TL_DATA));
    }

    @Test
    public void matches() {
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C1:02:03:04:05:06");
        shadowOf(remote).setName("BCL-LOCK-01");
        BleDevice device = new BleDevice(remote);
        // Unlike DeviceFilter, matches compares names ignoring case and takes a colonless address.
        // It treats null or empty arguments as no constraint and fails if any given one misses.
        assertTrue(device.matches("lock", null, null));
        assertTrue(device.matches(null, "c10203040506", null));
        assertTrue(device.matches("", "C1:02:03:04:05:06", ""));
        assertFalse(device.matches("door", "C10203040507", "BCL"));
        // The raw record bytes yield the local name "BCL-9", and only that form matches, in any
        // case.
        device.setScanRecord("BCL-9!".getBytes());
        assertEquals("BCL-9", device.getLocalName());
        assertTrue(device.matches(null, null, "bcl-9"));
        assertFalse(device.matches(null, null, "BCL-9!"));
    }

    /**
     * Builds one manufacturer-specific AD structure (type 0xFF): a length byte, the type, a
     * two-byte company id 89 with its high byte left zero, then the payload from index 4. For the
     * 12-byte TL_DATA that is length 15 in a 16-byte record; RSSI is fixed at -50.
     */
    private static ScanResult advert(String address, byte[] data) {
        byte[] record = new byte[4 + data.length];
        record[0] = (byte) (3 + data.length);
        record[1] = (byte) 0xFF;
        record[2] = 89;
        System.arraycopy(data, 0, record, 4, data.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
    }

    @Test
    public void scannerReportsEachAcceptedDeviceOncePerScan() {
        List<String> events = new ArrayList<>();
        BleScanner scanner = new BleScanner(RuntimeEnvironment.getApplication(), new ScanListener() {
            @Override public void onScanStart() { events.add("start"); }
            @Override public void onScanFinished() { events.add("finished"); }
            @Override public void onUnsupported() { events.add("unsupported"); }
            @Override public void onDeviceFound(BleDevice d) { events.add(d.getAddress() + " " + d.getRssi()); }
            @Override public void onBluetoothOff() { events.add("off"); }
            @Override public void onScanStopped() { events.add("stopped"); }
            @Override public void onError(String message) { events.add(message); }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The first scan runs with Bluetooth off and is expected to emit only "off".
        shadowOf(adapter).setEnabled(false);
        scanner.scan(1000);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert("C1:02:03:04:05:06", TL_DATA));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert("C1:02:03:04:05:07", "C10207".getBytes()));
        // The pattern equals TL_DATA's text, so only the first advert passes and C1:02:03:04:05:07
        // with "C10207" is dropped.
        scanner.setFilter(new DeviceFilter(89, "C10203040506"));
        scanner.scan(1000);
        // Calling scan while one is running adds no second "start".
        scanner.scan(1000);
        // Advancing the clock past the 1000 ms window ends the scan, giving "stopped" then
        // "finished".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After reset the filter no longer applies, so the next scan reports both devices.
        scanner.reset();
        scanner.scan(1000);
        // Disabling mid-scan gives "stopped" without "finished". The test does not fix the order
        // of these three later events, so it compares them as a sorted set and checks a total of
        // 9.
        scanner.setEnabled(false);
        assertEquals("[off, start, C1:02:03:04:05:06 -50, stopped, finished, start]", events.subList(0, 6).toString());
        assertEquals("[C1:02:03:04:05:06 -50, C1:02:03:04:05:07 -50, stopped]", new TreeSet<>(events.subList(6, 9)).toString());
        assertEquals(9, events.size());
    }
}
