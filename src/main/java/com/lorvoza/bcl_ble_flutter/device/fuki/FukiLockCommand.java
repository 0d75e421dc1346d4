/*
 * Builds Fuki lock command frames and queues them for sending, and measures and unpacks reply
 * frames. Each command method starts from commandParts with a four-hex-digit code and appends its
 * fields. It then calls buildFrame, which wraps them in a payload of sequence, model and length,
 * then adds head, checksum, reserved bytes, length and tail. enqueue turns the frame into a
 * CommandPacket for addToQueue. The sequence counter is shared by every frame built on the
 * instance, and splitFirmware returns its packets in a CommandResponse instead of queuing them.
 */
package com.lorvoza.bcl_ble_flutter.device.fuki;

import android.text.TextUtils;

import com.lorvoza.bcl_ble_flutter.codec.ByteUtils;
import com.lorvoza.bcl_ble_flutter.codec.Checksum;
import com.lorvoza.bcl_ble_flutter.device.BaseLockCommand;
import com.lorvoza.bcl_ble_flutter.device.CommandCodes;
import com.lorvoza.bcl_ble_flutter.ble.core.transport.packet.CommandPacket;
import com.lorvoza.bcl_ble_flutter.util.BleLog;
import com.lorvoza.bcl_ble_flutter.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class FukiLockCommand extends BaseLockCommand {

  private static final String TAG = "FukiLockCommand";

  /**
   * Written into every payload and incremented per buildPayload call, so each built frame takes
   * one value whether or not it is ever sent.
   */
  byte sequence = 0x00;

  private byte[] buffer;

  /**
   * Two head bytes, two reserved bytes and one tail byte fix the 8-byte header and 1-byte trailer
   * that frameLength counts on.
   */
  public FukiLockCommand() {
    super();
    head = ByteUtils.hexToBytes(false, "FEFE");
    tail = ByteUtils.hexToBytes(false, "3B");
    reserved = ByteUtils.hexToBytes(false, "0000");
  }

  /**
   * isNeedEncrypt only sets the packet flag; the frame bytes are passed on as built.
   */
  private void enqueue(byte[] command, String outerTag, int timeout, boolean isNeedEncrypt) {
    CommandPacket packet = new CommandPacket();
    packet.data = command;
    packet.encrypted = isNeedEncrypt;
    packet.timeout = timeout;

    String cmd = com.lorvoza.bcl_ble_flutter.device.ByteUtils.bytesToHex(command, 13, 12);
    String func = CommandCodes.responseCommands.get(cmd);
    BleLog.debug("addToQueue--》externalTag:" + outerTag + "--->" + cmd + "--func--" + func);
    // The packet is named from CommandCodes.responseCommands when an entry exists for the code's
    // hex string, and otherwise from the caller's tag.
    packet.funcName = !TextUtils.isEmpty(func) ? func : outerTag;
    addToQueue(packet);
  }

  /**
   * Every command method here uses this path except sendKey, which calls enqueue directly with
   * encryption off.
   */
  private void enqueueDefault(byte[] command, String outerTag, boolean isNeedEncrypt) {
    enqueue(command, outerTag, REPLY_TIMEOUT, isNeedEncrypt);
  }

  /**
   * Builds a payload of sequence (1 byte), model (0x00 or 0x01) and a 2-byte length, followed by
   * the data parts in model 0x00. The length counts only the data: a 2-byte code with 4 data bytes
   * gives length 6 and a 10-byte payload.
   */
  private byte[] buildPayload(List<byte[]> data, boolean useEncryptModel) {
    byte[] payload = ByteUtils.concatList(data);
    List<byte[]> input = new ArrayList<>();

    // 0 ~ 0xFF Sequence,
    byte[] newSequence = new byte[1];
    newSequence[0] = sequence;
    // As a Java byte it goes from 0x7F to -128, which is 0x80 on the wire, and from 0xFF (-1) back
    // to 0.
    sequence++;

    String model = useEncryptModel ? "01" : "00";

    byte[] modelByte = ByteUtils.hexToBytes(false, model);
    byte[] payloadLenBytes = ByteUtils.intToTwoBytes(false, payload.length);
    List<byte[]> subList = new ArrayList<>();
    subList.add(modelByte);
    subList.add(payloadLenBytes);

    byte[] group = ByteUtils.concatList(subList);
    input.add(newSequence);
    input.add(group);

    if ("01".equalsIgnoreCase(model)) {
      try {
        // 对齐位数，16位对齐，凑齐16位
        int remainder = payload.length % 16;
        if (remainder > 0) {
          byte[] paddingBytes = new byte[16 - remainder];
          byte[] copy = new byte[payload.length + paddingBytes.length];
          System.arraycopy(payload, 0, copy, 0, payload.length);
          System.arraycopy(paddingBytes, 0, copy, payload.length, paddingBytes.length);
          payload = copy;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      input.addAll(data);
    }

    return ByteUtils.concatList(input);
  }

  /* ===================================================================================================================
   * 对于Fuki来说，有不同的头，尾，类似于一个包裹
   * =================================================================================================================== */
  private byte[] buildFrame(List<byte[]> data, boolean useEncryptModel) {
    byte[] payloadByte = buildPayload(data, useEncryptModel);

    // This length covers the whole payload including its 4-byte prefix, and only the low 16 bits
    // survive the short cast.
    byte[] payloadByteLenBytes = ByteUtils.shortToBytes(true, (short) payloadByte.length);

    // The checksum covers reserved, length, payload and tail but not the head, and it sits between
    // head and reserved in the frame, so a change to field order must be made in both lists.
    List<byte[]> crcInput = new ArrayList<>();
    crcInput.add(reserved);
    crcInput.add(payloadByteLenBytes);
    crcInput.add(payloadByte);
    crcInput.add(tail);

    byte[] inputByte = ByteUtils.concatList(crcInput);

    //CRC校验
    int crc16 = Checksum.calculate(inputByte);
    // Only the low 16 bits of the checksum are sent.
    byte[] crc16Byte = ByteUtils.shortToBytes(true, (short) crc16);

    List<byte[]> input = new ArrayList<>();
    input.add(head);
    input.add(crc16Byte);
    input.add(reserved);
    input.add(payloadByteLenBytes);
    input.add(payloadByte);
    input.add(tail);

    return ByteUtils.concatList(input);
  }

  @Override
  protected byte[] frame(List<byte[]> parts) {
    return buildFrame(parts, false);
  }

  // head 2, CRC 2, reserved 2, payload length LE 2, payload, tail 1
  @Override
  public int frameLength(byte[] buf) {
    // Adds 2+2+2+2 header bytes and 1 tail byte to the payload length: bytes 6 and 7 of 0x0A 0x00
    // give 9 + 10 = 19. It returns 0 while the length field has not fully arrived.
    return buf.length < 8 ? 0 : 9 + ((buf[6] & 0xFF) | (buf[7] & 0xFF) << 8);
  }

  // payload: sequence 1, model 1, length 2, code 2 (bytes 12-13), data
  @Override
  protected byte[] replyData(byte[] frame) {
    // Offset 14 is the 8-byte frame header plus the sequence, model, length and code bytes of the
    // payload.
    return ByteUtils.copyOfRange(frame, 14, frame.length - 15);
  }

  /*
  获得锁状态
   */
  @Override
  public void queryStatus(String cmdCode) {
    // Queries send only the command code, with no data.
    List<byte[]> in = commandParts("6051");
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  /*
设置锁密码
*/
  @Override
  public void setPassword(String password, String cmdCode) {
    byte[] passwordBytes = ByteUtils.hexToBytes(true, password);
    List<byte[]> in = commandParts("6061");
    // The password bytes follow the code with no length byte of their own, so their size is
    // implied by the payload length.
    in.add(passwordBytes);

    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  @Override
  public void setInitialTime(long unixTime, String cmdCode) {
    // The cast keeps the low 32 bits of unixTime, which are sent as 4 bytes.
    byte[] timeByte = ByteUtils.intToBytes(true, (int) unixTime);
    BleLog.info(TAG, "设置初始化时间sendInitialTime：" + unixTime);
    List<byte[]> in = commandParts("6001");
    in.add(timeByte);
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  @Override
  public void queryInfo(String cmdCode) {
    List<byte[]> in = commandParts("6071");
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  @Override
  @Deprecated
  public void setUnlockMode(int unlockMode, String cmdCode) {
    // Only 1, 2 and 3 are sent as themselves, and any other value leaves the byte at 0; for
    // example, unlockMode 7 sends 0x00.
    byte[] unlockModeBytes = new byte[1];
    if (unlockMode == 1) {
      unlockModeBytes = new byte[]{1};
    } else if (unlockMode == 2) {
      unlockModeBytes = new byte[]{2};
    } else if (unlockMode == 3) {
      unlockModeBytes = new byte[]{3};
    }
    List<byte[]> in = commandParts("60C1");
    in.add(unlockModeBytes);
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  @Override
  public void setKeyId(String keyId, String cmdCode) {
    byte[] keyIdBytes = ByteUtils.hexToBytes(true, keyId);
    List<byte[]> in = commandParts("6013");
    in.add(keyIdBytes);
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  @Override
  public void sendFirmwareHead(byte[] fileContent, String updateFirmwareName, String ver, int type, String cmdCode) {
    //开始升级
    byte[] fileSize = ByteUtils.intToBytes(true, fileContent.length);
    //升级文件名称
    byte[] fileNameBytes = ByteUtils.hexToBytes(true, updateFirmwareName);
    //固件版本号
    byte[] fileVerBytes = ByteUtils.hexToBytes(true, ver);
    byte[] upTypeBytes = new byte[1];
    // An upgrade type other than 1, 2 or 3 returns at once, and nothing is queued.
    if (type == 1) {
      upTypeBytes[0] = 0x01;
    } else if (type == 2) {
      upTypeBytes[0] = 0x02;
    } else if (type == 3) {
      upTypeBytes[0] = 0x03;
    } else {
      return;
    }

    CRC32 crc32 = new CRC32();
    crc32.update(fileContent);
    // The file's CRC-32 fits in an int cast with all 32 bits. After the code, the field order is
    // size, name, version, CRC-32 and type.
    byte[] crc32Value = ByteUtils.intToBytes(true, (int) crc32.getValue());

    List<byte[]> in = commandParts("60E1");
    in.add(fileSize);
    in.add(fileNameBytes);
    in.add(fileVerBytes);
    in.add(crc32Value);
    in.add(upTypeBytes);

    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);

  }

  /*
控制锁
*/
  @Override
  public void controlLock(String keyId, int lockType, String cmdCode) {
    // lockType 1 or 0 is sent as is, and other values become 0. This frame is built by the
    // inherited buildLegacyFrame instead of buildFrame.
    byte[] keyIdBytes = ByteUtils.hexToBytes(false, keyId);
    byte[] lockTypeByte = new byte[1];
    if (lockType == 1) {
      lockTypeByte = new byte[]{1};
    } else if (lockType == 0) {
      lockTypeByte = new byte[]{0};
    }
    List<byte[]> in = commandParts("0005");
    in.add(keyIdBytes);
    in.add(lockTypeByte);
    byte[] command = buildLegacyFrame(in);

    enqueueDefault(command, cmdCode, true);
  }

  public void queryVersion(String cmdCode) {
    List<byte[]> in = commandParts("6007");
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);

  }

  public byte[] getBuffer() {
    return buffer;
  }


  /**
   * For brand "bcl" in any case, the flag bytes 0x01 0x00 and the brand key string are sent. Any
   * other brand, including null, sends 0x00 0x00 and the default key string, as bytes in the
   * platform default charset.
   */
  public void sendAuthKey(String brand, String cmdCode) {

    List<byte[]> in = commandParts("5001");

    String lockAesKeyFile = "YOUR_DEFAULT_AUTH_KEY";
    byte[] bytes;
    if (("bcl").equalsIgnoreCase(brand)) {
      bytes = new byte[]{0x01, 0x00};
      lockAesKeyFile = "YOUR_BRAND_AUTH_KEY";
    } else {
      bytes = new byte[]{0x00, 0x00};
    }

    in.add(bytes);
    byte[] lockAesKeyBytes = lockAesKeyFile.getBytes();
    in.add(lockAesKeyBytes);
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  @Override
  public CommandResponse splitFirmware(int packetSize, byte[] fileContent, int type, String cmdCode) {
    // Type and file are set before validation, but every failed check returns null rather than
    // this object.
    CommandResponse cr = new CommandResponse();
    cr.setType(type);
    cr.setData(fileContent);

    // Packet sizes must be 1 to 999; a null or empty file, or a type outside 1 to 3, also gives
    // null.
    if (packetSize <= 0 || packetSize >= 1000) {
      BleLog.debug("单包长度异常：" + packetSize);
      return null;
    }

    if (fileContent == null || fileContent.length == 0) {
      BleLog.info(TAG, "文件不存在");
      return null;
    }
    int fileLength = fileContent.length;

    byte[] fileSize = ByteUtils.intToBytes(true, fileLength);
    byte[] upTypeBytes = new byte[1];
    if (type == 1) {
      upTypeBytes[0] = 0x01;
    } else if (type == 2) {
      upTypeBytes[0] = 0x02;
    } else if (type == 3) {
      upTypeBytes[0] = 0x03;
    } else {
      return null;
    }

    // For example, a 2500-byte file with packetSize 200 gives 12 full packets plus a remainder of
    // 100, so 13 packets, the last with 100 bytes. A 2400-byte file gives 12 packets of 200 bytes.
    int total = fileLength / packetSize;
    int remainder = fileLength % packetSize;
    //尾包长度
    int trailerLen;
    if (remainder == 0) {
      trailerLen = packetSize;
    } else {
      trailerLen = remainder;
      total += 1;
    }

    BleLog.info(TAG, "准备发送升级内容，总长度：" + fileLength + "  分成" + total + "个指令");
    cr.setCount(total);


    for (int i = 0; i < total; i++) {
      // The packet index is sent as 2 bytes, keeping only its low 16 bits.
      byte[] byteCurrent = ByteUtils.shortToBytes(true, (short) i);
      //子包长度
      int eachLen;
      if (i != (total - 1)) {
        eachLen = packetSize;
      } else {
        eachLen = trailerLen;
      }
      byte[] eachLenBytes = ByteUtils.shortToBytes(true, (short) eachLen);
      byte[] newBytes = new byte[eachLen];
      // Packet i starts at offset packetSize * i, and only the last packet may be shorter.
      System.arraycopy(fileContent, packetSize * i, newBytes, 0, eachLen);

      List<byte[]> in = commandParts("60F1");
      in.add(fileSize);
      in.add(upTypeBytes);
      in.add(byteCurrent);
      in.add(eachLenBytes);
      in.add(newBytes);
      // Each frame takes its sequence number here at build time, so splitting a file advances the
      // counter by the packet count before anything is sent.
      byte[] command = buildFrame(in, false);
      CommandPacket packet = new CommandPacket();
      packet.data = command;
      packet.encrypted = false;
      // Packets are stored by index for the caller to send, and every packet repeats the file size
      // and type. The encryption flag is off, and the name comes from the fixed 60F1 entry.
      packet.funcName = CommandCodes.responseCommands.get("60F1");

      cr.putPacket(i, packet);
    }

    return cr;
  }

  @Override
  public void setDeviceName(String deviceName, String cmdCode) {
    List<byte[]> in = commandParts("6021");
    // A fixed 0xFF byte comes before the name fields.
    in.add(ByteUtils.hexToBytes(false, "FF"));
    byte[] nameBytes = new byte[16];
    byte[] rawName = ByteUtils.hexToBytes(true, deviceName);
    // The length byte is the name's byte count capped at 16, and the name field is always 16
    // bytes, zero-filled after the name; a 20-byte name is cut to its first 16 bytes.
    byte[] nameLength = {(byte) Math.min(rawName.length, nameBytes.length)};
    System.arraycopy(rawName, 0, nameBytes, 0, nameLength[0]);
    in.add(nameLength);
    in.add(nameBytes);

    byte[] command = buildFrame(in, false);

    enqueueDefault(command, cmdCode, true);
  }

  /*
  设置设备名称
  @param deviceName 设备名称
  */
  @Override
  @Deprecated
  public void setDeviceNameLegacy(String deviceName, String cmdCode) {
    // Uses the default charset and the inherited legacy framing; the length byte keeps only the
    // low 8 bits of the byte count.
    byte[] deviceNameBytes = deviceName.getBytes();
    byte[] deviceNameLen = {(byte) deviceNameBytes.length};
    List<byte[]> in = commandParts("6021");
    in.add(deviceNameLen);
    in.add(deviceNameBytes);
    byte[] command = buildLegacyFrame(in);
    enqueueDefault(command, cmdCode, true);

  }

  @Override
  public void setDeviceInfo(String deviceType, String deviceId, String cmdCode) {
    // Shares code 6021 with setDeviceName, sending the deviceType bytes, a length byte and a
    // 13-byte id field that is zero-filled or cut.
    List<byte[]> in = commandParts("6021");
    in.add(ByteUtils.hexToBytes(false, deviceType));
    // The length byte is the id's character count, while the bytes copied come from getBytes and
    // are capped at 13.
    byte[] deviceNameLen = {(byte) deviceId.length()};
    byte[] nameBytes = new byte[13];
    byte[] idBytes = deviceId.getBytes();
    System.arraycopy(idBytes, 0, nameBytes, 0, Math.min(idBytes.length, nameBytes.length));
    in.add(deviceNameLen);
    in.add(nameBytes);
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }


  @Override
  public void setSchedule(String scheduleId, long startTime,
                          long endTime, int repeatDay, int pwdType,
                          int scheduleType, String scheduleAlias, String cmdCode) {
    // After code 6031 the fields are id, start and end (4 bytes each, low 32 bits of each long),
    // repeat days (2 bytes), password type, schedule type, alias length and alias. A pwdType
    // outside 1-2 or a scheduleType outside 1-6 sends 0.
    byte[] idBytes = ByteUtils.hexToBytes(true, scheduleId);
    byte[] startTimeBytes = ByteUtils.intToBytes(false, (int) startTime);
    byte[] endTimeBytes = ByteUtils.intToBytes(false, (int) endTime);
    byte[] repeatDayBytes = ByteUtils.intToTwoBytes(false, repeatDay);
    byte[] pwdTypeBytes = new byte[1];
    if (pwdType == 1) {
      pwdTypeBytes = new byte[]{1};
    } else if (pwdType == 2) {
      pwdTypeBytes = new byte[]{2};
    }

    byte[] scheduleTypeBytes = new byte[1];
    if (scheduleType == 1) {
      scheduleTypeBytes = new byte[]{1};
    } else if (scheduleType == 2) {
      scheduleTypeBytes = new byte[]{2};
    } else if (scheduleType == 3) {
      scheduleTypeBytes = new byte[]{3};
    } else if (scheduleType == 4) {
      scheduleTypeBytes = new byte[]{4};
    } else if (scheduleType == 5) {
      scheduleTypeBytes = new byte[]{5};
    } else if (scheduleType == 6) {
      scheduleTypeBytes = new byte[]{6};
    }

    //别名
    byte[] aliasBytes = scheduleAlias.getBytes();
    // A single byte holds the alias's byte count in the default charset.
    byte[] aliasLength = {(byte) aliasBytes.length};

    List<byte[]> in = commandParts("6031");
    in.add(idBytes);
    in.add(startTimeBytes);
    in.add(endTimeBytes);
    in.add(repeatDayBytes);
    in.add(pwdTypeBytes);
    in.add(scheduleTypeBytes);
    in.add(aliasLength);
    in.add(aliasBytes);
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }


  @Override
  public void setLockConfig(int toleranceTime, int voice, int gyro,
                            int beep, int autoLock, int doubleLock,
                            int reverseLock, int openDoorType, int alarm,
                            int volume, String cmdCode) {
    // Sends the tolerance time as 4 bytes, followed by nine 1-byte settings in the order added
    // below. Each setting is sent as itself only within its range: voice, autoLock, doubleLock,
    // reverseLock and alarm 0-1; gyro and beep 0-3; openDoorType and volume 0-2. Any other value
    // becomes 0.
    BleLog.info(TAG, "设置的锁具配置时间：" + toleranceTime + "-->" + TimeFormat.formatTime(toleranceTime));
    byte[] toleranceTimeByte = ByteUtils.intToBytes(true, toleranceTime);
    byte[] voiceByte = new byte[1];
    if (voice == 1) {
      voiceByte = new byte[]{1};
    } else if (voice == 0) {
      voiceByte = new byte[]{0};
    }
    byte[] gyroByte = new byte[1];
    if (gyro == 0) {
      gyroByte = new byte[]{0};
    } else if (gyro == 1) {
      gyroByte = new byte[]{1};
    } else if (gyro == 2) {
      gyroByte = new byte[]{2};
    } else if (gyro == 3) {
      gyroByte = new byte[]{3};
    }
    byte[] beepByte = new byte[1];
    if (beep == 0) {
      beepByte = new byte[]{0};
    } else if (beep == 1) {
      beepByte = new byte[]{1};
    } else if (beep == 2) {
      beepByte = new byte[]{2};
    } else if (beep == 3) {
      beepByte = new byte[]{3};
    }
    byte[] autoLockByte = new byte[1];
    if (autoLock == 1) {
      autoLockByte = new byte[]{1};
    } else if (autoLock == 0) {
      autoLockByte = new byte[]{0};
    }
    byte[] doubleLockByte = new byte[1];
    if (doubleLock == 1) {
      doubleLockByte = new byte[]{1};
    } else if (doubleLock == 0) {
      doubleLockByte = new byte[]{0};
    }
    byte[] reverseLockByte = new byte[1];
    if (reverseLock == 1) {
      reverseLockByte = new byte[]{1};
    } else if (reverseLock == 0) {
      reverseLockByte = new byte[]{0};
    }

    byte[] openDoorTypeByte = new byte[1];
    if (openDoorType == 1) {
      openDoorTypeByte = new byte[]{1};
    } else if (openDoorType == 0) {
      openDoorTypeByte = new byte[]{0};
    } else if (openDoorType == 2) {
      openDoorTypeByte = new byte[]{2};
    }

    byte[] alarmByte = new byte[1];
    if (alarm == 0) {
      alarmByte = new byte[]{0};
    } else if (alarm == 1) {
      alarmByte = new byte[]{1};
    }
    byte[] volumeByte = new byte[1];
    if (volume == 0) {
      volumeByte = new byte[]{0};
    } else if (volume == 1) {
      volumeByte = new byte[]{1};
    } else if (volume == 2) {
      volumeByte = new byte[]{2};
    }

    List<byte[]> in = commandParts("60A1");
    in.add(toleranceTimeByte);
    in.add(voiceByte);
    in.add(gyroByte);
    in.add(beepByte);
    in.add(autoLockByte);
    in.add(doubleLockByte);
    in.add(reverseLockByte);
    in.add(openDoorTypeByte);
    in.add(alarmByte);
    in.add(volumeByte);

    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);

  }


  @Override
  public void sendKey(byte[] key, String cmdCode) {
    // The key must be exactly 16 bytes; otherwise only a log line is written and nothing is
    // queued.
    if (key == null || key.length != 16) {
      BleLog.info(TAG, "error bytes len  ");
      return;
    }

    List<byte[]> in = commandParts("6011");
    in.add(key);
    byte[] command = buildFrame(in, false);
    // Unlike the other commands, this one is queued with the encryption flag off.
    enqueue(command, cmdCode, REPLY_TIMEOUT, false);
  }


  /*
  设置管理员名称
  */
  @Override
  public void setAdminName(String adminName, String cmdCode) {
    byte[] adminNameBytes = ByteUtils.hexToBytes(true, adminName);
    List<byte[]> in = commandParts("6041");
    in.add(adminNameBytes);

    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }


  @Override
  public void queryRecords(String cmdCode) {
    List<byte[]> in = commandParts("60B1");
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  @Override
  public void queryConfig(String cmdCode) {
    List<byte[]> in = commandParts("6091");
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

  @Override
  public void queryHistory(String cmdCode) {
    List<byte[]> in = commandParts("6081");
    byte[] command = buildFrame(in, false);
    enqueueDefault(command, cmdCode, true);
  }

}
