package com.lorvoza.bcl_web3_flutter.wallet;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;

/** Keystore decryption. */
public final class MyWallet {
    private MyWallet() {
    }

    /** The key pair in the keystore; a CipherException when the password is wrong. */
    public static ECKeyPair decrypt(String password, WalletFile walletFile) throws CipherException {
        return Wallet.decrypt(password, walletFile);
    }
}
