/*
 * Tests the lock command layer. FukiLockCommand and LockCommand turn request calls into framed
 * CommandPackets, queued in call order and taken with next(). onFrame matches inbound replies to
 * waiting requests and reports through the device's CommandListener. A request with no reply is
 * reported failed when its timeout runs out on the main looper. results records each callback as
 * text, and tests remove entries as they check them.
 */
package com.lorvoza.bcl_ble_flutter.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.lorvoza.bcl_ble_flutter.ble.core.base.LockDevice;
import com.lorvoza.bcl_ble_flutter.ble.core.connect.CommandListener;
import com.lorvoza.bcl_ble_flutter.ble.core.device.password.LockCommand;
import com.lorvoza.bcl_ble_flutter.ble.core.transport.packet.CommandPacket;
import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;
import com.lorvoza.bcl_ble_flutter.codec.Checksum;
import com.lorvoza.bcl_ble_flutter.device.fuki.FukiLockCommand;
import com.lorvoza.bcl_ble_flutter.device.model.BaseInfo;
import com.lorvoza.bcl_ble_flutter.device.model.KeyInfo;
import com.lorvoza.bcl_ble_flutter.device.model.PageQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class LockCommandTest {

    /**
     * Shared by every device a test creates; each callback appends one line, checked in arrival
     * order.
     */
    private final List<String> results = new ArrayList<>();

    private static String hex(byte[] b) {
        return ByteUtils.toHexString(true, b);
    }

    /** A frame as the lock would send it, framed as command frames its requests. */
    private static byte[] reply(BaseLockCommand like, String code, byte... data) {
        // Using the same framing class as the command under test lets the reply pass that
        // command's own header, length and checksum checks. commandParts must return a list that
        // accepts the extra data part.
        BaseLockCommand framing = like instanceof FukiLockCommand ? new FukiLockCommand() : new LockCommand();
        List<byte[]> parts = framing.commandParts(code);
        parts.add(data);
        return framing.frame(parts);
    }

    /**
     * Grants the permission, builds the device for the module id and attaches a listener that
     * records results.
     */
    private LockDevice device(String moduleId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C1:02:03:04:05:06");
        LockDevice device = DeviceFactory.createDevice(RuntimeEnvironment.getApplication(), moduleId, remote);
        device.setCommandListener(new CommandListener() {
            @Override
            public void onCommandResult(String tag, BaseInfo info) {
                // A KeyInfo prints its key, a PageQuery prints its page index as "state", and
                // anything else prints its flag, e.g. "loginBle true".
                results.add(tag + (info instanceof KeyInfo ? " key " + hex(((KeyInfo) info).getKey())
                        : info instanceof PageQuery ? " state " + ((PageQuery) info).getPageIndex() : " " + info.isFlag()));
            }

            @Override
            public void onConnectStatus(int status) {
            }

            @Override
            public void onConnectError(int errorType) {
            }
        });
        return device;
    }

    /**
     * Runs due main-looper tasks over virtual seconds, which is how request timeouts fire.
     */
    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Checks the Fuki frame layout and returns "code funcName data". */
    private static String fukiFrame(CommandPacket p, int sequence) {
        // The layout as asserted: FE FE, a little-endian checksum over everything from byte 4, two
        // zero bytes, a little-endian length equal to the frame length minus 9, and the sequence
        // byte. Then come the code bytes at 12 and 13, the payload and a final 0x3B. copyOfRange
        // here takes a start and a length, so the payload runs from byte 14 to the second-to-last
        // byte. An empty-payload frame is therefore 15 bytes long, with a length field of 6.
        byte[] f = p.data;
        assertEquals("FEFE", hex(ByteUtils.copyOfRange(f, 0, 2)));
        assertEquals(Checksum.calculate(ByteUtils.copyOfRange(f, 4, f.length - 4)), (f[2] & 0xFF) | (f[3] & 0xFF) << 8);
        assertEquals("0000", hex(ByteUtils.copyOfRange(f, 4, 2)));
        assertEquals(f.length - 9, (f[6] & 0xFF) | (f[7] & 0xFF) << 8);
        assertEquals(sequence, f[8]);
        assertEquals(0x3B, f[f.length - 1]);
        assertEquals(f.length, new FukiLockCommand().frameLength(f));
        return com.lorvoza.bcl_ble_flutter.device.ByteUtils.bytesToHex(f, 13, 12) + " " + p.funcName + " " + hex(ByteUtils.copyOfRange(f, 14, f.length - 15));
    }

    @Test
    public void checksumIsCrc16() {
        // "123456789" is the standard CRC check input, and 0x4B37 pins down the CRC-16 variant
        // that Checksum uses.
        assertEquals(0x4B37, Checksum.calculate("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void fukiFramesAreNamedFromTheirCodes() {
        FukiLockCommand c = new FukiLockCommand();
        // The tags "a" to "h" appear as funcName only where a code has no name of its own, as 6013
        // shows with "c".
        c.queryStatus("a");
        // The time argument is written little-endian, giving 04030201.
        c.setInitialTime(0x01020304L, "b");
        c.setKeyId("A1B2", "c");
        // 60 is written as four little-endian bytes, 3C000000, and each later argument as one
        // byte.
        c.setLockConfig(60, 1, 2, 3, 1, 0, 1, 2, 1, 2, "d");
        // Only the 16-byte key yields a frame: eight calls produce seven frames before next()
        // returns null.
        c.sendKey(new byte[15], "e");
        c.sendKey(new byte[16], "f");
        c.queryHistory("g");
        // The name payload is FF, then 0x10 for 16, then the first 16 bytes of the name.
        c.setDeviceName("4C6F6E67204C6F636B204E616D652031323334", "h"); // 19 bytes, 16 are sent
        assertEquals("6051 getUserId ", fukiFrame(c.next(), 0));
        assertEquals("6001 init_time 04030201", fukiFrame(c.next(), 1));
        assertEquals("6013 c A1B2", fukiFrame(c.next(), 2));
        assertEquals("60A1 sendFunctionConfig 3C000000010203010001020102", fukiFrame(c.next(), 3));
        CommandPacket key = c.next();
        assertEquals("6011 sendConnect 00000000000000000000000000000000", fukiFrame(key, 4));
        // The key frame waits 10000 ms for a reply.
        assertEquals(10000, key.timeout);
        assertEquals("6081 log ", fukiFrame(c.next(), 5));
        assertEquals("6021 loginBle FF104C6F6E67204C6F636B204E616D652031", fukiFrame(c.next(), 6));
        assertNull(c.next());
    }

    @Test
    public void legacyFramesPassIsValid() {
        LockCommand c = new LockCommand();
        // Mode 1 builds sendOpenLock and mode 3 builds sendCloseLock; both stay queued in call
        // order.
        c.sendUnlockWithPassword(1, "123456");
        c.sendUnlockWithPassword(3, "123456");
        CommandPacket open = c.next();
        assertEquals("sendOpenLock", open.funcName);
        assertEquals("FEFE0D23080000000F01123456", hex(open.data));
        assertTrue(new BaseCommand(open.data).isValid());
        CommandPacket close = c.next();
        assertEquals("sendCloseLock", close.funcName);
        // In the close frame, code 0F00 comes from bytes 8 and 7, and the mode byte 03 sits at
        // index 9.
        assertEquals("0F00 03", com.lorvoza.bcl_ble_flutter.device.ByteUtils.bytesToHex(close.data, 8, 7) + " " + hex(ByteUtils.copyOfRange(close.data, 9, 1)));
        // Flipping one bit in a body byte, or changing the parsed header field, makes isValid
        // fail. A Fuki frame passes the same check.
        close.data[11] ^= 1;
        assertEquals(false, new BaseCommand(close.data).isValid());
        BaseCommand other = new BaseCommand(open.data);
        other.header = 0x1234;
        assertEquals(false, other.isValid());
        FukiLockCommand fuki = new FukiLockCommand();
        fuki.controlLock("0A0B", 1, "control");
        assertTrue(new BaseCommand(fuki.next().data).isValid());
    }

    @Test
    public void firmwareUpgrade() {
        FukiLockCommand c = new FukiLockCommand();
        byte[] firmware = new byte[20];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        // With 4 as the last argument nothing is queued for the 20-byte image. With 2, the head
        // carries the length 20 as 14000000, the "AB" and "0102" arguments, the CRC32 of the whole
        // image, then 02.
        c.sendFirmwareHead(firmware, "AB", "0102", 4, "head");
        assertNull(c.next());
        c.sendFirmwareHead(firmware, "AB", "0102", 2, "head");
        CRC32 crc = new CRC32();
        crc.update(firmware);
        assertEquals("60E1 upgradeLength 14000000AB0102" + hex(ByteUtils.intToBytes(true, (int) crc.getValue())) + "02",
                fukiFrame(c.next(), 0));

        // Twenty bytes in 8-byte chunks give chunks of 8, 8 and 4. Each packet holds the total
        // 14000000, count 03, its index, a two-byte chunk length and the chunk: index 1 covers
        // bytes 8 to 15 and index 2 bytes 16 to 19. The packets take sequences 1 to 3 after the
        // head's 0.
        BaseLockCommand.CommandResponse r = c.splitFirmware(8, firmware, 3, "up");
        assertEquals(3, r.getCount());
        assertEquals("60F1 upgradeContent 1400000003010008000809" + "0A0B0C0D0E0F", fukiFrame(r.getPacket(1), 2));
        assertEquals("60F1 upgradeContent 14000000030200040010111213", fukiFrame(r.getPacket(2), 3));
        // A chunk size of 0 or 1000, an empty image, or a zero third argument each give null, and
        // splitting queues nothing.
        assertNull(c.splitFirmware(0, firmware, 3, "up"));
        assertNull(c.splitFirmware(1000, firmware, 3, "up"));
        assertNull(c.splitFirmware(8, new byte[0], 3, "up"));
        assertNull(c.splitFirmware(8, firmware, 0, "up"));
        assertNull(c.next());
    }

    @Test
    public void fukiKeyAndLogin() {
        BaseLockCommand c = device("1002").getCommand();
        byte[] key = ByteUtils.hexToBytes(true, "00112233445566778899AABBCCDDEEFF");
        // An unrequested 6010 frame still reaches the listener, reported as a sendConnect key.
        c.onFrame(reply(c, "6010", key));
        assertEquals("sendConnect key 00112233445566778899AABBCCDDEEFF", results.remove(0));

        c.sendConnect(key, "sendConnect");
        c.login("0102", "A1B2", "loginBle");
        CommandPacket echo = c.next();
        // Sending the key back uses code 0000 with timeout 0, so no reply is awaited. This
        // command's sequence starts at 0.
        assertEquals("0000 sendConnect 00112233445566778899AABBCCDDEEFF", fukiFrame(echo, 0));
        assertEquals(0, echo.timeout);
        // The login payload is the two arguments concatenated.
        assertEquals("0001 loginBle 0102A1B2", fukiFrame(c.next(), 1));
        // Reply 6020 with 1 reports true, and the 11 s advance shows that no timeout fires once
        // the request has been answered.
        c.onFrame(reply(c, "6020", (byte) 1));
        assertEquals("loginBle true", results.remove(0));
        advance(11);
        assertTrue(results.isEmpty());

        c.login("0102", "FFFF", "loginBle");
        c.next();
        // The same reply with a 0 byte reports false.
        c.onFrame(reply(c, "6020", (byte) 0));
        assertEquals("loginBle false", results.remove(0));
    }

    @Test
    public void repliesAnswerByCodeElseOldestWaiting() {
        BaseLockCommand fuki = device("1004").getCommand();
        fuki.sendCommandByTag("sendGetLockStatus");
        fuki.sendUnlock(1, "sendUnlock");
        assertEquals("0A01 sendGetLockStatus ", fukiFrame(fuki.next(), 0));
        assertEquals("0F00 sendUnlock 01", fukiFrame(fuki.next(), 1));
        // Reply 60C0 settles sendUnlock even though sendGetLockStatus is older; the status request
        // stays waiting and fails after 10 s.
        fuki.onFrame(reply(fuki, "60C0", (byte) 1));
        assertEquals("sendUnlock true", results.remove(0));
        advance(10);
        assertEquals("sendGetLockStatus false", results.remove(0));

        LockCommand tl = (LockCommand) device("1003").getCommand();
        tl.sendUnlockWithPassword(3, "1234");
        tl.sendCommandByTag("sendGetLockStatus");
        tl.next();
        tl.next();
        // Replies settle the request that has their code: 0F00 the close and 0A01 the status,
        // whose data byte 3 becomes page index 3. The repeated 0A01 finds no waiting request and
        // reports nothing.
        tl.onFrame(reply(tl, "0F00", (byte) 1));
        tl.onFrame(reply(tl, "0A01", (byte) 3));
        tl.onFrame(reply(tl, "0A01", (byte) 3));
        assertEquals("[sendCloseLock true, sendGetLockStatus state 3]", results.toString());
        results.clear();
        tl.sendUnlockWithPassword(1, "1234");
        tl.next();
        // Nothing happens at 9 s and the failure comes at 10 s, so the timeout is 10 s.
        advance(9);
        assertTrue(results.isEmpty());
        advance(1);
        assertEquals("[sendOpenLock false]", results.toString());
        tl.sendUnlockWithPassword(1, "1234");
        tl.next();
        // close() drops the waiting request, so its timeout never fires and only the earlier line
        // remains.
        tl.close();
        advance(10);
        assertEquals(1, results.size());
    }
}
