package com.lorvoza.bcl_web3_flutter.wallet;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorvoza.bcl_web3_flutter.TestHelper;
import com.lorvoza.bcl_web3_flutter.util.IOUtils;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Type;
import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;
import org.web3j.crypto.WalletFile;
import org.web3j.crypto.WalletUtils;
import org.web3j.utils.Numeric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Keystore files (light scrypt, as web3j's BIP39 wallets), mnemonics and signatures. */
public final class Web3jUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Web3jUtils() {
    }

    /** A new key from a fresh mnemonic (the password is its passphrase), stored in dir. */
    public static Bip39Wallet createBip39Account(String dir, String password) throws CipherException, IOException {
        File folder = new File(dir);
        IOUtils.createFolder(folder);
        return WalletUtils.generateBip39Wallet(password, folder);
    }

    /** The key of the mnemonic and password, stored in dir; answers the keystore's file name. */
    public static String recoverWalletByMnemonic(String dir, String mnemonic, String password) throws CipherException, IOException {
        ECKeyPair keyPair = ECKeyPair.create(Hash.sha256(MnemonicUtils.generateSeed(mnemonic, password)));
        return createWalletWithNewPwd(dir, Credentials.create(keyPair), password);
    }

    /** Stores the credentials in dir under the password; answers the keystore's file name. */
    public static String createWalletWithNewPwd(String dir, Credentials credentials, String password) throws CipherException, IOException {
        File folder = new File(dir);
        IOUtils.createFolder(folder);
        return TestHelper.generateWalletFile(password, credentials.getEcKeyPair(), folder, false);
    }

    /** The credentials in the keystore file, or null when the password is wrong. */
    public static Credentials loadWallet(String path, String password) throws IOException {
        try {
            return WalletUtils.loadCredentials(password, path);
        } catch (CipherException e) {
            return null;
        }
    }

    public static WalletFile getWalletFileFromKeyStore(String keystore) throws IOException {
        return MAPPER.readValue(keystore, WalletFile.class);
    }

    public static String loadKeystoreContent(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /** Signs the ABI encoding of the values as a prefixed message over its Keccak hash: r, s, v in hex. */
    public static String sign(List<Type> values, Credentials credentials) {
        byte[] hash = Hash.sha3(Numeric.hexStringToByteArray(FunctionEncoder.encodeConstructor(values)));
        Sign.SignatureData signature = Sign.signPrefixedMessage(hash, credentials.getEcKeyPair());
        return Numeric.toHexStringNoPrefix(signature.getR()) + Numeric.toHexStringNoPrefix(signature.getS())
                + String.format("%02x", signature.getV() & 255);
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
