package com.lorvoza.bcl_ble_flutter.device.model;

/**
 * The session key a lock sends before log-in.
 */
public class KeyInfo extends BaseInfo {
    private final byte[] key;

    public KeyInfo(byte[] key) {
        super(true);
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }
}
