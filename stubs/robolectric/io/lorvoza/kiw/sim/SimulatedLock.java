/*
 * Stands in for a physical BLE door lock (a Fuki lock or a TL lock) and for the radio between it and
 * the phone, through Robolectric's Bluetooth shadows: it advertises to running LE scans, accepts GATT
 * connections, reads the frames the app writes and answers them as a lock with a state would.
 */
package io.lorvoza.kiw.sim;

import static android.bluetooth.BluetoothGattCharacteristic.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;
import com.lorvoza.bcl_ble_flutter.codec.Checksum;
import com.lorvoza.bcl_ble_flutter.device.BaseCommand;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class SimulatedLock {
    /** State bytes as the lock reports them. */
    public static final int CLOSED = 1, OPEN = 3;
    private static final int ADVERTISE_MS = 100, CONNECT_MS = 40, REPLY_MS = 20, TL_MANUFACTURER = 89;

    public final boolean fuki;
    /** The address as the app is configured with it: 12 hex digits. */
    public final String mac;
    private final String masterId, password;
    /** CLOSED or OPEN. */
    public int state = CLOSED;

    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random(7);
    private BluetoothGatt gatt;
    private ShadowBluetoothGatt link;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifier;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private boolean notifying, keyEchoed, loggedIn;
    private byte[] sessionKey;
    private byte sequence;

    /** Places a Fuki lock (module 1002/1004) that logs in with masterId and password. */
    public static SimulatedLock fuki(String address, String masterId, String password) {
        return new SimulatedLock(true, address, masterId, password);
    }

    /** Places a TL lock (module 1003/1005/1006/100501) that checks password on each unlock/lock. */
    public static SimulatedLock tl(String address, String password) {
        return new SimulatedLock(false, address, null, password);
    }

    /** Switches the phone's Bluetooth off or on, as the system would, with its broadcast. */
    public static void bluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int before = adapter.getState();
        shadowOf(adapter).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, before)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
    }

    /**
     * A world line of the launcher, split in words: "lock fuki ADDRESS MASTERID PASSWORD",
     * "lock tl ADDRESS PASSWORD", "bluetooth on|off". Answers what was done.
     */
    public static String world(String[] words) {
        if (words[0].equals("bluetooth") && words.length == 2) {
            bluetooth(words[1].equals("on"));
            return "bluetooth " + (BluetoothAdapter.getDefaultAdapter().isEnabled() ? "on" : "off");
        }
        SimulatedLock lock = words.length == 5 && words[1].equals("fuki") ? fuki(words[2], words[3], words[4])
                : words.length == 4 && words[1].equals("tl") ? tl(words[2], words[3]) : null;
        if (!words[0].equals("lock") || lock == null) {
            throw new IllegalArgumentException("not a world line: " + String.join(" ", words));
        }
        return "placed " + lock.device.getName() + " at " + lock.device.getAddress();
    }

    private SimulatedLock(boolean fuki, String address, String masterId, String password) {
        this.fuki = fuki;
        this.mac = address.replace(":", "").toUpperCase();
        this.masterId = masterId;
        this.password = password;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac.replaceAll("(..)(?!$)", "$1:"));
        shadowOf(device).setName((fuki ? "FUKI-" : "TL-") + mac.substring(8));
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(this::advertise);
    }

    public boolean isConnected() {
        return link != null && link.isConnected();
    }

    /** Every ADVERTISE_MS while not connected and Bluetooth is on, each running scan hears the lock. */
    private void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (!adapter.isEnabled() && isConnected()) {
            drop("bluetooth off");
        }
        if (scanner != null && !isConnected()) {
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60,
                    SystemClock.elapsedRealtimeNanos());
            ShadowBluetoothLeScanner air = Shadow.extract(scanner);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(air.getActiveScans())) {
                List<ScanFilter> filters = scan.scanFilters();
                if (scan.scanCallback() != null && (filters == null || filters.isEmpty()
                        || filters.stream().anyMatch(f -> f.matches(result)))) {
                    // Each active scan gets every advertisement with CALLBACK_TYPE_ALL_MATCHES and
                    // an RSSI fixed at -60, whatever the scan's settings ask for; Android honours
                    // the callback type that a scan requested, and a real radio reports a varying
                    // RSSI.
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
        handler.postDelayed(this::advertise, ADVERTISE_MS);
    }

    /** Flags, the complete local name and, for a TL lock, its address under manufacturer id 89. */
    private byte[] advertisement() {
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] head = ByteUtils.concat(new byte[]{2, 1, 6, (byte) (name.length + 1), 9}, name);
        if (fuki) {
            return head;
        }
        byte[] data = mac.getBytes(StandardCharsets.US_ASCII);
        return ByteUtils.concat(head, new byte[]{(byte) (data.length + 3), (byte) 0xFF, TL_MANUFACTURER, 0}, data);
    }

    /** A new GATT connection from the app: the lock answers it unless Bluetooth is off. */
    private void accept(BluetoothGatt gatt) {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        if (link != null && link != shadow) {
            drop("replaced by a new connection");
        }
        this.gatt = gatt;
        link = shadow;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(app));
        BluetoothGattService service = new BluetoothGattService(LockDevice.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(LockDevice.WRITE_UUID,
                PROPERTY_WRITE | PROPERTY_WRITE_NO_RESPONSE, PERMISSION_WRITE));
        notifier = new BluetoothGattCharacteristic(LockDevice.NOTIFY_UUID, PROPERTY_NOTIFY, PERMISSION_READ);
        notifier.addDescriptor(new BluetoothGattDescriptor(LockDevice.CCC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifier);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifier);
        handler.postDelayed(() -> {
            if (link == shadow && !shadow.isClosed()) {
                shadow.notifyConnection(device.getAddress());
            }
        }, CONNECT_MS);
    }

    private void drop(String why) {
        say("link dropped: " + why);
        ShadowBluetoothGatt old = link;
        old.notifyDisconnection(device.getAddress());
        if (link == old) {
            endSession();
        }
    }

    private void endSession() {
        gatt = null;
        link = null;
        notifying = keyEchoed = loggedIn = false;
        sessionKey = null;
        received.reset();
    }

    /** Passes the shadow's callbacks on to the app's, seeing connection changes and writes on the way. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Relay(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED && link == Shadow.extract(gatt)) {
                endSession();
            }
            to.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            to.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic() == notifier && descriptor.getUuid().equals(LockDevice.CCC_UUID)) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                say("notifications " + (notifying ? "on" : "off"));
                if (notifying && fuki) {
                    sessionKey = new byte[16];
                    random.nextBytes(sessionKey);
                    keyEchoed = loggedIn = false;
                    answer("6010", sessionKey);
                }
            }
            to.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(LockDevice.WRITE_UUID)) {
                take(characteristic.getValue());
            }
            to.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            to.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            to.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            to.onReadRemoteRssi(gatt, rssi, status);
        }
    }

    /** Joins the writes into frames (FE FE first) and handles each whole one. */
    private void take(byte[] piece) {
        received.write(piece, 0, piece.length);
        while (true) {
            byte[] buffered = received.toByteArray();
            int start = 0;
            while (start + 1 < buffered.length && !(buffered[start] == (byte) 0xFE && buffered[start + 1] == (byte) 0xFE)) {
                start++;
            }
            int need = buffered.length - start < 8 ? Integer.MAX_VALUE
                    : fuki ? 9 + u16(buffered, start + 6) : 5 + (buffered[start + 4] & 0xFF);
            if (buffered.length - start < need) {
                received.reset();
                received.write(buffered, start, buffered.length - start);
                return;
            }
            received.reset();
            received.write(buffered, start + need, buffered.length - start - need);
            handle(Arrays.copyOfRange(buffered, start, start + need));
        }
    }

    /** What the lock does, printed for the launcher's reader. */
    private void say(String what) {
        System.out.println("  [" + device.getName() + "] " + what);
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static String hex(byte[] b) {
        return ByteUtils.toHexString(true, b);
    }

    private void handle(byte[] frame) {
        int codeAt = fuki ? 12 : 7;
        if (frame.length < (fuki ? 15 : 9)) {
            say("got a frame too short to read: " + hex(frame));
            return;
        }
        boolean crcOk = fuki
                ? u16(frame, 2) == (Checksum.calculate(Arrays.copyOfRange(frame, 4, frame.length)) & 0xFFFF)
                        && frame[frame.length - 1] == 0x3B
                : new BaseCommand(frame).isValid();
        String code = String.format("%02X%02X", frame[codeAt + 1], frame[codeAt]);
        byte[] data = Arrays.copyOfRange(frame, codeAt + 2, fuki ? Math.max(14, Math.min(frame.length - 1, 12 + u16(frame, 10))) : frame.length);
        say("got " + code + " " + hex(data) + (crcOk ? "" : " (bad CRC, ignored)"));
        if (!crcOk) {
            return;
        }
        if (fuki) {
            switch (code) {
                case "0000":
                    keyEchoed = sessionKey != null && Arrays.equals(data, sessionKey);
                    break;
                case "0001":
                    loggedIn = keyEchoed && Arrays.equals(data, loginData());
                    answer("6020", new byte[]{(byte) (loggedIn ? 1 : 0)});
                    break;
                case "0A01":
                    if (loggedIn) {
                        answer("6090", new byte[]{(byte) state});
                    }
                    break;
                case "0F00":
                    if (loggedIn) {
                        answer("60C0", new byte[]{(byte) (turn(data[0]) ? 1 : 0)});
                    }
                    break;
                default:
                    break;
            }
        } else if (code.equals("0A01")) {
            answer(code, new byte[]{(byte) state});
        } else if (code.equals("0F00")) {
            boolean ok = Arrays.equals(Arrays.copyOfRange(data, 1, data.length), passwordData()) && turn(data[0]);
            answer(code, new byte[]{(byte) (ok ? 1 : 0)});
        }
    }

    /** Lock byte 1 opens, 3 closes; anything else is refused. */
    private boolean turn(byte how) {
        if (how != 1 && how != 3) {
            return false;
        }
        state = how == 1 ? OPEN : CLOSED;
        return true;
    }

    /** Log-in data: masterId, then password, each a hex string. */
    private byte[] loginData() {
        return ByteUtils.concat(ByteUtils.hexToBytes(true, masterId), ByteUtils.hexToBytes(true, password));
    }

    private byte[] passwordData() {
        return ByteUtils.hexToBytes(true, password);
    }

    /** Sends a frame with this code and data as notifications of at most 20 bytes, a moment later. */
    private void answer(String code, byte[] data) {
        byte[] body = ByteUtils.concat(ByteUtils.hexToBytes(false, code), data);
        byte[] frame;
        if (fuki) {
            byte[] payload = ByteUtils.concat(new byte[]{sequence++, 0}, ByteUtils.shortToBytes(true, (short) body.length), body);
            byte[] crcCovered = ByteUtils.concat(new byte[]{0, 0}, ByteUtils.shortToBytes(true, (short) payload.length),
                    payload, new byte[]{0x3B});
            frame = ByteUtils.concat(new byte[]{(byte) 0xFE, (byte) 0xFE},
                    ByteUtils.shortToBytes(true, (short) Checksum.calculate(crcCovered)), crcCovered);
        } else {
            byte[] crcCovered = ByteUtils.concat(new byte[]{0, 0}, body);
            frame = ByteUtils.concat(new byte[]{(byte) 0xFE, (byte) 0xFE},
                    ByteUtils.shortToBytes(false, (short) Checksum.calculate(crcCovered)),
                    new byte[]{(byte) crcCovered.length}, crcCovered);
        }
        say("sent " + code + " " + hex(data));
        BluetoothGatt to = gatt;
        handler.postDelayed(() -> {
            if (gatt != to || !notifying || !link.isConnected()) {
                return;
            }
            // Pieces stay at 20 bytes, the payload of BLE's default 23-byte ATT MTU, even after
            // the app negotiates a larger MTU through onMtuChanged, which a real link would let
            // one notification fill.
            for (int i = 0; i < frame.length; i += 20) {
                byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
                notifier.setValue(piece);
                app.onCharacteristicChanged(to, notifier, piece);
            }
        }, REPLY_MS);
    }
}
