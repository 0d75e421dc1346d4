/*
 * Holds one wallet record as plain fields. WalletStorage serialises it to JSON field by field, so
 * the fields that have only setters (sign, privateKey, type, mnemonics) are still stored and read
 * back. toMap copies all seven fields into a map keyed by field name, with null for any field
 * never set.
 */
package com.lorvoza.bcl_web3_flutter.entity;

import java.util.HashMap;
import java.util.Map;

/** A wallet as the app keeps it: its address, name, keystore file name and what created it. */
public class WalletBean {
    /**
     * WalletStorage uses this as the wallet's identity, compared ignoring case, and calls
     * equalsIgnoreCase on it, so stored wallets need a non-null address.
     */
    private String address;
    private String walletName;
    private String fileName;
    private String sign;
    private String privateKey;
    private String type;
    private String mnemonics;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWalletName() {
        return walletName;
    }

    public void setWalletName(String walletName) {
        this.walletName = walletName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMnemonics(String mnemonics) {
        this.mnemonics = mnemonics;
    }

    /**
     * Each call builds a new HashMap, so changing the map does not change this bean.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("address", address);
        map.put("walletName", walletName);
        map.put("fileName", fileName);
        map.put("sign", sign);
        map.put("privateKey", privateKey);
        map.put("type", type);
        map.put("mnemonics", mnemonics);
        return map;
    }
}
