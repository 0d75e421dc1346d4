package com.lorvoza.bcl_web3_flutter;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.WalletUtils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

/** Randomness and keystore writing for new wallets. */
public final class TestHelper {
    private TestHelper() {
    }

    public static SecureRandom secureRandom() {
        return new SecureRandom();
    }

    /** Writes the key's keystore into dir (standard scrypt when useFullScrypt, else light); answers its file name. */
    public static String generateWalletFile(String password, ECKeyPair keyPair, File dir, boolean useFullScrypt)
            throws CipherException, IOException {
        return WalletUtils.generateWalletFile(password, keyPair, dir, useFullScrypt);
    }
}
