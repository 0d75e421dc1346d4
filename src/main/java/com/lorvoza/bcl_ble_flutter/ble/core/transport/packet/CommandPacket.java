package com.lorvoza.bcl_ble_flutter.ble.core.transport.packet;

/**
 * One frame waiting to be written; funcName names its reply, and a timeout above 0 (ms) makes it
 * wait for one.
 */
public class CommandPacket {
    public byte[] data;
    public boolean encrypted;
    public int timeout;
    public String funcName;
}
