/*
 * Keeps one lock's GATT connection and runs its protocol. The constructor creates and attaches a
 * command from CommandFactory, then connects. Every GATT callback is reposted onto the main-looper
 * handler and ignored unless it comes from the current gatt. The connection then moves through
 * these steps in order: connected, services discovered, notifications enabled (when setNotify
 * asked for them), ready. From then on, write() takes packets from command.next(), and received()
 * joins notification pieces into frames sized by command.frameLength. The listener gets status,
 * errors and results.
 */
package com.lorvoza.bcl_ble_flutter.ble.core.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvoza.bcl_ble_flutter.ble.core.ResultCodes;
import com.lorvoza.bcl_ble_flutter.ble.core.connect.CommandListener;
import com.lorvoza.bcl_ble_flutter.ble.core.transport.packet.CommandPacket;
import com.lorvoza.bcl_ble_flutter.device.BaseLockCommand;
import com.lorvoza.bcl_ble_flutter.device.ByteUtils;
import com.lorvoza.bcl_ble_flutter.device.CommandFactory;
import com.lorvoza.bcl_ble_flutter.device.model.BaseInfo;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The GATT connection to one lock. Connects on creation; once the services are found and the
 * notifications are on, writes its command's packets in 20-byte pieces, one at a time, and hands
 * each whole frame the lock notifies to the command. GATT callbacks are handled on the main looper.
 */
public class LockDevice {
    /**
     * SERVICE_UUID, WRITE_UUID and NOTIFY_UUID are the lock's service and characteristics; 0x2902
     * is the standard Client Characteristic Configuration descriptor, written to turn
     * notifications on.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Because every callback is reposted here, all fields below are read and written on the main
     * thread only.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final BaseLockCommand command;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic notifyChar;
    private CommandListener listener;
    private int state = ResultCodes.STATE_IDLE;
    private boolean notify;
    /**
     * This counts the retries left for enabling notifications and is decremented on each failed
     * descriptor write.
     */
    private int tries;
    /**
     * This becomes true only after services are found and notifications are on or not wanted;
     * write() does nothing before that.
     */
    private boolean ready;
    /**
     * At most one characteristic write is in flight; the write-complete callback clears this flag
     * and sends the next piece.
     */
    private boolean writing;
    /**
     * This holds the unsent 20-byte pieces of the current packet; the next packet is fetched only
     * when it is empty.
     */
    private final LinkedList<byte[]> pieces = new LinkedList<>();
    /**
     * Notified bytes that do not yet make a whole frame stay here between notifications.
     */
    private byte[] received = new byte[0];

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // The timeout reports only while still connecting; a connect removes it, and
            // disconnect removes every pending post.
            if (state == ResultCodes.STATE_ACTIVE && listener != null) {
                listener.onConnectError(ResultCodes.CODE_TIMEOUT);
            }
        }
    };

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(() -> connectionChanged(g, newState));
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(() -> servicesDiscovered(g));
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(() -> notifyWritten(g, status));
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Completion of one piece triggers the next, so the pieces go out strictly one after
            // another.
            handler.post(() -> {
                if (g == gatt) {
                    writing = false;
                    write();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The older callback and the newer one that carries the value both lead to received().
            received(g, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(g, value);
        }
    };

    public LockDevice(Context context, BluetoothDevice device) {
        this.device = device;
        // The command exists and is attached before connectGatt, and the state is set to active
        // first, so early callbacks and the timeout see them.
        command = CommandFactory.createCommand(this);
        command.attach(this);
        state = ResultCodes.STATE_ACTIVE;
        gatt = device.connectGatt(context, false, callback);
    }

    public BaseLockCommand getCommand() {
        return command;
    }

    /** ResultCodes.STATE_IDLE, STATE_ACTIVE (connecting) or STATE_DONE (connected). */
    public int getConnectionState() {
        return state;
    }

    public boolean isConnectedTo(BluetoothDevice other) {
        return other != null && device.getAddress().equals(other.getAddress());
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    /** No connection within ms gives onConnectError(CODE_TIMEOUT). */
    public void setTimeout(long ms) {
        // Calling again cancels the earlier timer, so only the latest limit counts.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, ms);
    }

    /** While notify stands, notifications are enabled on connect, a failed try repeated up to tries times. */
    public void setNotify(boolean notify, int tries) {
        this.notify = notify;
        this.tries = tries;
    }

    /** Closes the connection; report gives onConnectStatus(ResultCodes.STATE_IDLE). */
    public void disconnect(boolean report) {
        // Clearing every pending post stops queued callbacks and the timeout from acting on the
        // closed connection.
        handler.removeCallbacksAndMessages(null);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        state = ResultCodes.STATE_IDLE;
        ready = false;
        writing = false;
        pieces.clear();
        received = new byte[0];
        if (report && listener != null) {
            listener.onConnectStatus(ResultCodes.STATE_IDLE);
        }
    }

    /** Writes the next piece unless one is on its way. */
    public void write() {
        if (!ready || writing || gatt == null) {
            return;
        }
        // The next packet is fetched only when the current one is fully sent. Twenty bytes is the
        // payload of the default ATT MTU of 23 after its 3-byte header.
        if (pieces.isEmpty()) {
            CommandPacket packet = command.next();
            if (packet == null) {
                return;
            }
            pieces.addAll(ByteUtils.split(packet.data, 20));
        }
        writing = true;
        writeChar.setValue(pieces.poll());
        writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeChar);
    }

    /** A reply (or time-out) from the command, for the listener. */
    public void report(String tag, BaseInfo info) {
        if (listener != null) {
            listener.onCommandResult(tag, info);
        }
    }

    /** Called once notifications are on. */
    protected void onNotifyEnabled() {
    }

    /**
     * Callbacks from an older, closed gatt are ignored.
     */
    private void connectionChanged(BluetoothGatt g, int newState) {
        if (g != gatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            state = ResultCodes.STATE_DONE;
            handler.removeCallbacks(timeout);
            if (listener != null) {
                listener.onConnectStatus(ResultCodes.STATE_DONE);
            }
            g.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A drop after a connection reports STATE_IDLE through disconnect(true), while a drop
            // during connecting reports CODE_CONNECT instead.
            boolean connected = state == ResultCodes.STATE_DONE;
            disconnect(connected);
            if (!connected && listener != null) {
                listener.onConnectError(ResultCodes.CODE_CONNECT);
            }
        }
    }

    private void servicesDiscovered(BluetoothGatt g) {
        if (g != gatt) {
            return;
        }
        BluetoothGattService service = g.getService(SERVICE_UUID);
        if (service == null) {
            if (listener != null) {
                listener.onConnectError(ResultCodes.CODE_SERVICES);
            }
            return;
        }
        writeChar = service.getCharacteristic(WRITE_UUID);
        notifyChar = service.getCharacteristic(NOTIFY_UUID);
        // Without notify the device is ready at once, and the first queued packet goes out.
        if (notify) {
            enableNotify();
        } else {
            ready = true;
            write();
        }
    }

    private void enableNotify() {
        gatt.setCharacteristicNotification(notifyChar, true);
        BluetoothGattDescriptor descriptor = notifyChar.getDescriptor(CCC_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    private void notifyWritten(BluetoothGatt g, int status) {
        if (g != gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            ready = true;
            onNotifyEnabled();
            write();
        } else if (notify && tries-- > 0) {
            enableNotify();
        }
    }

    private void received(final BluetoothGatt g, byte[] value) {
        // The bytes are copied before the post, because the older callback hands over the
        // characteristic's own value array.
        final byte[] piece = value.clone();
        handler.post(() -> {
            if (g != gatt) {
                return;
            }
            byte[] joined = Arrays.copyOf(received, received.length + piece.length);
            System.arraycopy(piece, 0, joined, received.length, piece.length);
            // Bytes are kept only when the buffer starts with 0xFE; a piece arriving with no frame
            // start before it is dropped.
            received = joined.length > 0 && joined[0] == (byte) 0xFE ? joined : new byte[0];
            int length;
            // Frames are cut off while frameLength gives a positive length that the buffer covers.
            // With 30 bytes buffered and a length of 24, one frame goes to onFrame and 6 bytes
            // wait for the next notification.
            while (received.length > 0 && (length = command.frameLength(received)) > 0 && received.length >= length) {
                byte[] frame = Arrays.copyOf(received, length);
                received = Arrays.copyOfRange(received, length, received.length);
                command.onFrame(frame);
            }
        });
    }
}
