/*
 * Drives the lock library once through each area inside Robolectric and prints every result
 * through show: Fuki command frames, a firmware split, the device factories, DeviceCache, a
 * filtered scan, and the codec helpers. One FukiLockCommand is shared by all sections. Each
 * section queues frames and then reads them back with next(), through drain or directly, so a
 * later printout never picks up an earlier section's frames. The remote device is created once,
 * and its address reappears in the cache, the filter and the scan record.
 */
package io.lorvoza.kiw.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.lorvoza.bcl_ble_flutter.CommandResult;
import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.connect.ScanListener;
import com.lorvoza.bcl_ble_flutter.ble.core.device.BleDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.device.BleScanner;
import com.lorvoza.bcl_ble_flutter.ble.core.device.DeviceFilter;
import com.lorvoza.bcl_ble_flutter.ble.core.device.password.LockCommand;
import com.lorvoza.bcl_ble_flutter.ble.core.transport.packet.CommandPacket;
import com.lorvoza.bcl_ble_flutter.codec.ByteReader;
import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;
import com.lorvoza.bcl_ble_flutter.device.BaseCommand;
import com.lorvoza.bcl_ble_flutter.device.BaseLockCommand;
import com.lorvoza.bcl_ble_flutter.device.CommandFactory;
import com.lorvoza.bcl_ble_flutter.device.DeviceFactory;
import com.lorvoza.bcl_ble_flutter.device.fuki.FukiCrypto;
import com.lorvoza.bcl_ble_flutter.device.fuki.FukiLockCommand;
import com.lorvoza.bcl_ble_flutter.protocol.binary.struct.BinaryStruct;
import com.lorvoza.bcl_ble_flutter.sdk.constants.cache.DeviceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Calls the BLE library once each and prints what each call gives.
 * Run: mvn -q test -Dtest=BleLibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class BleLibraryExample {

    /** Two bytes and a count-prefixed array of shorts. */
    public static class Pair extends BinaryStruct {
        /**
         * getFieldNames lists count before values, and lengthOfValues answers count as the length
         * of values, so the two must stay in step: count 2 goes with two shorts.
         */
        public byte count;
        public short[] values;

        public int lengthOfValues() {
            return count;
        }

        @Override
        public List<String> getFieldNames() {
            return Arrays.asList("count", "values");
        }
    }

    /**
     * String concatenation prints a null result as "null", as for the cache lookup after removal.
     */
    private static void show(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * Calls next() until it answers null, printing each packet's funcName with its data in hex,
     * and only then calls close on the command.
     */
    private static void drain(BaseLockCommand command) {
        for (CommandPacket p; (p = command.next()) != null; ) {
            show("  queued " + p.funcName, ByteUtils.toHexString(true, p.data));
        }
        command.close();
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // This is granted before any device exists, because LockDevice calls connectGatt in its
        // constructor and newer Android versions require BLUETOOTH_CONNECT for that.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The same address comes back later in colon-free lower case for matches, and as the text
        // in the scan record.
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C1:02:03:04:05:06");

        System.out.println("FukiLockCommand frames");
        // Each call queues one frame, and its last argument tags it; drain then prints the frames
        // in the order they were queued.
        FukiLockCommand fuki = new FukiLockCommand();
        fuki.queryStatus("status");
        fuki.setPassword("123456", "password");
        fuki.setInitialTime(1700000000L, "time");
        fuki.queryInfo("info");
        fuki.setKeyId("0102030405060708", "keyId");
        fuki.controlLock("0A0B0C0D", 1, "control");
        fuki.queryVersion("version");
        fuki.sendAuthKey("other", "authKey");
        fuki.setDeviceName("4C6F636B", "name");
        fuki.setDeviceInfo("01", "ID-42", "deviceInfo");
        fuki.setSchedule("01", 1700000000L, 1700003600L, 127, 1, 2, "home", "schedule");
        fuki.setLockConfig(30, 1, 0, 1, 1, 0, 0, 1, 0, 2, "lockConfig");
        fuki.sendKey(new byte[16], "key");
        fuki.setAdminName("41646D696E", "admin");
        fuki.queryRecords("records");
        fuki.queryConfig("config");
        fuki.queryHistory("history");
        drain(fuki);

        System.out.println("firmware upgrade");
        // The firmware is twenty zero bytes, so the printed packet shows framing and no payload
        // content.
        byte[] firmware = new byte[20];
        fuki.sendFirmwareHead(firmware, "6677", "0102", 1, "head");
        drain(fuki);
        BaseLockCommand.CommandResponse parts = fuki.splitFirmware(8, firmware, 1, "upgrade");
        show("splitFirmware(8, 20 bytes) count", parts.getCount());
        show("  packet 2 " + parts.getPacket(2).funcName, ByteUtils.toHexString(true, parts.getPacket(2).data));

        System.out.println("factories");
        show("toLockType(1002)", DeviceFactory.toLockType("1002"));
        LockDevice tl = DeviceFactory.createDevice(app, "1005", remote);
        LockDevice byType = DeviceFactory.createDeviceByLockType(app, "fuki", remote);
        show("createDevice(1005)", tl.getClass().getSimpleName() + " with " + tl.getCommand().getClass().getSimpleName());
        show("createDeviceByLockType(fuki)", byType.getClass().getSimpleName());
        show("createCommand", CommandFactory.createCommand(byType).getClass().getSimpleName());
        // A fresh status frame is queued and taken straight back with next(), so
        // extractCommandCode sees one real Fuki frame and the queue is empty again afterwards.
        fuki.queryStatus("status");
        show("extractCommandCode(fuki frame)", CommandFactory.extractCommandCode(byType, fuki.next().data));
        // Passing false closes the GATT connection without calling any listener's onConnectStatus.
        tl.disconnect(false);
        byType.disconnect(false);

        System.out.println("DeviceCache");
        DeviceCache cache = DeviceCache.getInstance();
        // The lookup after putDevice goes by the address string alone, so the same device is found
        // by address.
        cache.putDevice(remote);
        show("getDevice after put", cache.getDevice(remote.getAddress()).getAddress());
        cache.removeDevice(remote);
        show("getDevice after remove", cache.getDevice(remote.getAddress()));
        cache.clear();

        System.out.println("scan filtering");
        // The name and address given here are what the two matches calls test against; one passes
        // only a name fragment and the other passes only the address.
        shadowOf(remote).setName("BCL-LOCK-01");
        BleDevice found = new BleDevice(remote);
        show("matches(name \"lock\")", found.matches("lock", null, null));
        show("matches(address c10203040506)", found.matches(null, "c10203040506", null));
        // The adapter is switched on before the scan starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The bytes form one BLE advertising structure: length 13 covers the type byte, the two
        // company-id bytes and the ten data bytes. Type 0xFF marks manufacturer data, and the
        // company id is stored little-endian, giving 89. The filter below names the same id 89 and
        // "C10203", which is the start of that data text.
        byte[] record = {13, (byte) 0xFF, 89, 0, 'C', '1', '0', '2', '0', '3', '0', '4', '0', '5'};
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(remote, ScanRecord.parseFromBytes(record), -60, 0));
        BleScanner scanner = new BleScanner(app, new ScanPrinter());
        scanner.setFilter(new DeviceFilter(89, "C10203"));
        scanner.scan(1000);
        scanner.setEnabled(false);

        System.out.println("codec");
        // The two calls differ only in the first flag, so comparing their printouts shows what
        // that flag changes.
        show("hexToBytes(true, 0F00)", Arrays.toString(ByteUtils.hexToBytes(true, "0F00")));
        show("hexToBytes(false, 0F00)", Arrays.toString(ByteUtils.hexToBytes(false, "0F00")));
        show("intToBytes(true, 0x01020304)", ByteUtils.toHexString(true, ByteUtils.intToBytes(true, 0x01020304)));
        Pair pair = new Pair();
        pair.count = 2;
        pair.values = new short[]{0x0102, 0x0304};
        // Pair's count is written before its values, following getFieldNames.
        byte[] bytes = ByteUtils.writeStruct(pair, true);
        show("writeStruct(count 2, values 0102 0304)", ByteUtils.toHexString(true, bytes));
        show("readStruct values", Arrays.toString(ByteUtils.readStruct(new ByteReader(false, bytes), Pair.class).values));
        show("ByteReader(true, 3412).readShort", Integer.toHexString(new ByteReader(true, new byte[]{0x34, 0x12}).readShort()));
        // This is the splitter that LockDevice uses to cut packets into 20-byte writes; only the
        // number of pieces is printed.
        show("device.ByteUtils.split(5 bytes, 2)", com.lorvoza.bcl_ble_flutter.device.ByteUtils.split(new byte[5], 2).size());
        LockCommand lock = new LockCommand();
        lock.sendUnlockWithPassword(1, "123456");
        byte[] frame = lock.next().data;
        show("legacy frame " + ByteUtils.toHexString(true, frame) + " isValid", new BaseCommand(frame).isValid());
        // Only the last byte changes, so the two isValid results show whether the check covers
        // that byte.
        frame[frame.length - 1]++;
        show("same frame, last byte changed, isValid", new BaseCommand(frame).isValid());
        lock.close();
        // Earlier frames have already been consumed, so a new status frame is queued for
        // isEncrypted.
        fuki.queryStatus("status");
        show("FukiCrypto.isEncrypted(fuki frame)", FukiCrypto.isEncrypted(fuki.next().data));
        fuki.close();
        CommandResult result = new CommandResult(CommandResult.TYPE_COMMAND);
        result.command = CommandResult.TYPE_COMMAND;
        result.result = 1;
        result.mac = "C1:02:03:04:05:06";
        show("CommandResult toMap", result.toMap());
        show("matchesCommand(2), (1)", result.matchesCommand(2) + ", " + result.matchesCommand(1));
    }

    /**
     * Turns every scan callback into a printed line, so the scan's order of events appears in the
     * output.
     */
    private static class ScanPrinter implements ScanListener {
        @Override public void onScanStart() { show("scan", "started"); }
        @Override public void onScanFinished() { show("scan", "finished"); }
        @Override public void onUnsupported() { show("scan", "unsupported"); }
        @Override public void onDeviceFound(BleDevice d) { show("found", d.getAddress() + " rssi " + d.getRssi()); }
        @Override public void onBluetoothOff() { show("scan", "Bluetooth off"); }
        @Override public void onScanStopped() { show("scan", "stopped"); }
        @Override public void onError(String message) { show("scan error", message); }
    }
}
