package com.lorvoza.bcl_ble_flutter.device;

import android.os.Handler;
import android.os.Looper;

import com.lorvoza.bcl_ble_flutter.ble.core.ResultCodes;
import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.transport.packet.CommandPacket;
import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;
import com.lorvoza.bcl_ble_flutter.codec.Checksum;
import com.lorvoza.bcl_ble_flutter.device.CommandCodes.CommandNames;
import com.lorvoza.bcl_ble_flutter.device.model.BaseInfo;
import com.lorvoza.bcl_ble_flutter.device.model.KeyInfo;
import com.lorvoza.bcl_ble_flutter.device.model.PageQuery;
import com.lorvoza.bcl_ble_flutter.util.BleLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The commands of one lock type: builds frames, queues them for its LockDevice, and names each
 * frame the lock sends back. Legacy/TL framing by default; FukiLockCommand frames its own way.
 * Runs on the main looper.
 */
public class BaseLockCommand {
    private static final String TAG = "BaseLockCommand";
    /** How long a sent request waits for its reply, ms. */
    public static final int REPLY_TIMEOUT = 10000;

    protected byte[] head = {(byte) 0xFE, (byte) 0xFE};
    protected byte[] tail = {};
    protected byte[] reserved = {0, 0};

    private final LinkedList<CommandPacket> queue = new LinkedList<>();
    private final List<CommandPacket> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LockDevice device;

    public void attach(LockDevice device) {
        this.device = device;
    }

    /** The code's bytes, little-endian ("0F00" gives 00 0F), as the first part of a frame. */
    protected List<byte[]> commandParts(String code) {
        List<byte[]> parts = new ArrayList<>();
        parts.add(ByteUtils.hexToBytes(false, code));
        return parts;
    }

    /** Queues the packet and asks the device to write. */
    protected void addToQueue(CommandPacket packet) {
        queue.add(packet);
        if (device != null) {
            device.write();
        }
    }

    /** FE FE, CRC-16 BE of bytes 5.. at 2-3, their count at 4, reserved at 5-6, then the parts. */
    protected byte[] buildLegacyFrame(List<byte[]> parts) {
        List<byte[]> body = new ArrayList<>();
        body.add(reserved);
        body.addAll(parts);
        byte[] bodyBytes = ByteUtils.concatList(body);
        return ByteUtils.concat(head, ByteUtils.shortToBytes(false, (short) Checksum.calculate(bodyBytes)), new byte[]{(byte) bodyBytes.length}, bodyBytes);
    }

    /** Frames a request the way this lock type reads it. */
    protected byte[] frame(List<byte[]> parts) {
        return buildLegacyFrame(parts);
    }

    /** The whole length of the frame that buf starts with, or 0 while its header is incomplete. */
    public int frameLength(byte[] buf) {
        return buf.length < 5 ? 0 : 5 + (buf[4] & 0xFF);
    }

    /** The bytes after the code. */
    protected byte[] replyData(byte[] frame) {
        return ByteUtils.copyOfRange(frame, 9, frame.length - 9);
    }

    /** Sends the request that CommandCodes.requestCommands lists under name, its reply named tag. */
    protected void send(String name, String tag, int timeout, byte[]... values) {
        String code = null;
        for (Map.Entry<String, String> entry : CommandCodes.requestCommands.entrySet()) {
            if (entry.getValue().equals(name)) {
                code = entry.getKey();
            }
        }
        List<byte[]> parts = commandParts(code);
        parts.addAll(Arrays.asList(values));
        CommandPacket packet = new CommandPacket();
        packet.data = frame(parts);
        packet.timeout = timeout;
        packet.funcName = tag;
        addToQueue(packet);
    }

    /** Echoes the lock's session key; the lock answers nothing. */
    public void sendConnect(byte[] key, String tag) {
        send(CommandNames.SEND_CONNECT, tag, 0, key);
    }

    /** masterId and password are hex strings. */
    public void login(String masterId, String password, String tag) {
        send(CommandNames.LOGIN_BLE, tag, REPLY_TIMEOUT, ByteUtils.hexToBytes(true, masterId), ByteUtils.hexToBytes(true, password));
    }

    /** lock 1 unlocks, 3 locks. */
    public void sendUnlock(int lock, String tag) {
        send(CommandNames.SEND_UNLOCK, tag, REPLY_TIMEOUT, new byte[]{(byte) lock});
    }

    public void sendCommandByTag(String tag) {
        send(tag, tag, REPLY_TIMEOUT);
    }

    /** The next packet to write; from now on it waits for its reply if it has a timeout. */
    public CommandPacket next() {
        final CommandPacket packet = queue.poll();
        if (packet != null && packet.timeout > 0) {
            waiting.add(packet);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waiting.remove(packet)) {
                        report(packet.funcName, new BaseInfo(false));
                    }
                }
            }, packet.timeout);
        }
        return packet;
    }

    /**
     * A whole frame from the lock: its code names it through CommandCodes.responseCommands, else it
     * answers the oldest packet still waiting.
     */
    public void onFrame(byte[] frame) {
        String name = CommandCodes.responseCommands.get(CommandFactory.extractCommandCode(device, frame));
        CommandPacket answered = null;
        for (CommandPacket packet : waiting) {
            if (name == null || name.equals(packet.funcName)) {
                answered = packet;
                break;
            }
        }
        if (answered != null) {
            waiting.remove(answered);
            name = answered.funcName;
        }
        if (name == null) {
            return;
        }
        byte[] data = replyData(frame);
        if (CommandNames.SEND_CONNECT.equals(name)) {
            report(name, new KeyInfo(data));
        } else if (CommandNames.SEND_GET_LOCK_STATUS.equals(name)) {
            report(name, new PageQuery(data[0]));
        } else {
            report(name, new BaseInfo(data.length > 0 && data[0] == ResultCodes.CODE_OK));
        }
    }

    private void report(String tag, BaseInfo info) {
        if (device != null) {
            device.report(tag, info);
        }
    }

    /** Drops the queued and waiting packets. */
    public void close() {
        queue.clear();
        waiting.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void unsupported(String method) {
        BleLog.info(TAG, getClass().getSimpleName() + " has no " + method);
    }

    public void queryStatus(String cmdCode) { unsupported("queryStatus"); }

    public void setPassword(String password, String cmdCode) { unsupported("setPassword"); }

    public void setInitialTime(long unixTime, String cmdCode) { unsupported("setInitialTime"); }

    public void queryInfo(String cmdCode) { unsupported("queryInfo"); }

    public void setUnlockMode(int unlockMode, String cmdCode) { unsupported("setUnlockMode"); }

    public void setKeyId(String keyId, String cmdCode) { unsupported("setKeyId"); }

    public void sendFirmwareHead(byte[] fileContent, String updateFirmwareName, String ver, int type, String cmdCode) {
        unsupported("sendFirmwareHead");
    }

    public void controlLock(String keyId, int lockType, String cmdCode) { unsupported("controlLock"); }

    public CommandResponse splitFirmware(int packetSize, byte[] fileContent, int type, String cmdCode) {
        unsupported("splitFirmware");
        return null;
    }

    public void setDeviceName(String deviceName, String cmdCode) { unsupported("setDeviceName"); }

    public void setDeviceNameLegacy(String deviceName, String cmdCode) { unsupported("setDeviceNameLegacy"); }

    public void setDeviceInfo(String deviceType, String deviceId, String cmdCode) { unsupported("setDeviceInfo"); }

    public void setSchedule(String scheduleId, long startTime, long endTime, int repeatDay, int pwdType,
                            int scheduleType, String scheduleAlias, String cmdCode) {
        unsupported("setSchedule");
    }

    public void setLockConfig(int toleranceTime, int voice, int gyro, int beep, int autoLock, int doubleLock,
                              int reverseLock, int openDoorType, int alarm, int volume, String cmdCode) {
        unsupported("setLockConfig");
    }

    public void sendKey(byte[] key, String cmdCode) { unsupported("sendKey"); }

    public void setAdminName(String adminName, String cmdCode) { unsupported("setAdminName"); }

    public void queryRecords(String cmdCode) { unsupported("queryRecords"); }

    public void queryConfig(String cmdCode) { unsupported("queryConfig"); }

    public void queryHistory(String cmdCode) { unsupported("queryHistory"); }

    /** A firmware image split into numbered packets. */
    public static class CommandResponse {
        private int type;
        private int count;
        private byte[] data;
        private final Map<Integer, CommandPacket> packets = new TreeMap<>();

        public void setType(int type) {
            this.type = type;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void putPacket(int index, CommandPacket packet) {
            packets.put(index, packet);
        }

        public CommandPacket getPacket(int index) {
            return packets.get(index);
        }
    }
}
