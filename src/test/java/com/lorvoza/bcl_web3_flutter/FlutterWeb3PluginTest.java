/*
 * Drives the wallet plugin the way Dart does: each call sends JSON arguments over the
 * "bcl_web3_flutter" channel through DartSide and gets back a JSON array. Success returns one
 * element; an error returns three, the first being "1" and the second the message. A fresh
 * MainActivity and Flutter engine are built before each test, while WalletStorage's owner id is
 * static and is cleared after each one. Signatures are checked by recovering the signer's address
 * with web3j and comparing it with the wallet's address.
 */
package com.lorvoza.bcl_web3_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvoza.bcl_web3_flutter.wallet.WalletStorage;

import io.lorvoza.kiw.MainActivity;
import io.lorvoza.kiw.example.DartSide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.DynamicBytes;
import org.web3j.abi.datatypes.Type;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;
import org.web3j.utils.Numeric;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/** The wallet jobs through channel "bcl_web3_flutter", as Dart calls them. */
@RunWith(RobolectricTestRunner.class)
public class FlutterWeb3PluginTest {
    /**
     * A fixed phrase, so that the recovered address is known in advance.
     */
    private static final String MNEMONIC = "legal winner thank year wave sausage worth useful legal winner thank yellow";
    /** The wallet of MNEMONIC with passphrase pass1234. */
    private static final String RECOVERED = "0xa62fa6f9ae3e5752f3581d0f2f4ad98c038e2c73";
    /** A light keystore of KEY under password imported1. */
    private static final String KEYSTORE = "{\"address\":\"2c7536e3605d9c16a7a3d7b1898e529396a65c23\","
            + "\"id\":\"23a5e399-2b48-4890-94ef-d528f20baf7c\",\"version\":3,\"crypto\":{\"cipher\":\"aes-128-ctr\","
            + "\"ciphertext\":\"fb1ff7a15468d731ee8fd99666b140278a5e72a10096c1c2838e1c2b53ed9301\","
            + "\"cipherparams\":{\"iv\":\"37f8b96f821b0ccc10ee9920d6c4a7ac\"},\"kdf\":\"scrypt\",\"kdfparams\":{\"dklen\":32,"
            + "\"n\":4096,\"p\":6,\"r\":8,\"salt\":\"7a539072551e5592b590759139ca3e325c7702fddd50c619893658627bb32cd1\"},"
            + "\"mac\":\"9da62eae9b15e90428ec99355cecd37faf3ba1027133029b6a6440354ad46a3e\"}}";
    /**
     * The plain hex private key held in KEYSTORE. It is used to check the re-encrypted key after
     * import and to sign with signPrivateKey.
     */
    private static final String KEY = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";
    private static final String KEY_ADDRESS = "0x2c7536e3605d9c16a7a3d7b1898e529396a65c23";

    private MainActivity activity;
    private DartSide dart;

    @Before
    public void setUp() {
        // setup() takes the activity through creation to resume, so its Flutter engine exists for
        // DartSide.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity.getFlutterEngine());
    }

    @After
    public void tearDown() {
        // Without this, an owner id set in one test would make wallets in later tests carry a sign
        // field.
        WalletStorage.setWalletOwnerId(null);
    }

    /** Calls a method with arguments given as name, value pairs; answers the reply array. */
    private JSONArray call(String method, Object... args) throws Exception {
        // Arguments alternate name and value, e.g. call("x", "a", 1) sends {"a":1}; an odd count
        // throws ArrayIndexOutOfBoundsException.
        JSONObject json = new JSONObject();
        for (int i = 0; i < args.length; i += 2) {
            json.put((String) args[i], args[i + 1]);
        }
        return new JSONArray(dart.call("bcl_web3_flutter", method, json.toString()));
    }

    private Object ok(String method, Object... args) throws Exception {
        JSONArray reply = call(method, args);
        // The reply text is the assert message, so a failure shows the whole error reply.
        assertEquals(reply.toString(), 1, reply.length());
        return reply.get(0);
    }

    private String error(String method, Object... args) throws Exception {
        JSONArray reply = call(method, args);
        assertEquals(reply.toString(), 3, reply.length());
        // The third element is not checked.
        assertEquals("1", reply.getString(0));
        return reply.getString(1);
    }

    private JSONObject createWallet(String name) throws Exception {
        return (JSONObject) ok("createWallet", "walletName", name, "password", "pass1234");
    }

    /** The address whose key made the signature (r, s, v in hex) over the prefixed message hash. */
    private static String signer(byte[] messageHash, String signature) throws Exception {
        // Bytes 0 to 31 are r, 32 to 63 are s, and byte 64 is v. web3j's
        // signedPrefixedMessageToKey adds the Ethereum signed-message prefix to messageHash before
        // recovery, so this checks signatures made over the prefix plus the 32-byte hash.
        byte[] bytes = Numeric.hexStringToByteArray(signature);
        Sign.SignatureData data = new Sign.SignatureData(bytes[64],
                Arrays.copyOfRange(bytes, 0, 32), Arrays.copyOfRange(bytes, 32, 64));
        return "0x" + Keys.getAddress(Sign.signedPrefixedMessageToKey(messageHash, data));
    }

    @Test
    public void mnemonicAndTestWallet() throws Exception {
        String mnemonic = (String) ok("createMnemonic");
        // Twelve words whose checksum MnemonicUtils accepts.
        assertEquals(12, mnemonic.split(" ").length);
        assertTrue(MnemonicUtils.validateMnemonic(mnemonic));

        String report = (String) ok("testCreateWallet", "walletName", "t", "password", "pass1234");
        // The report's first line is "fileDir:" followed by a directory, and the file name follows
        // "walletFile name:". The file exists, yet no current wallet is set, because the test
        // wallet is only written to disk.
        String dir = report.split("\n")[0].substring("fileDir:".length());
        String file = report.substring(report.indexOf("walletFile name:") + "walletFile name:".length());
        assertTrue(new File(dir, file).isFile());
        assertNull(WalletStorage.getCurrentWallet(activity));
    }

    @Test
    public void createdWalletIsCurrentAndOpensWithItsPassword() throws Exception {
        // Before any wallet exists, the call returns a fixed error text.
        assertEquals("当前没有钱包", error("getCurrentWallet"));
        JSONObject wallet = createWallet("first");
        String address = wallet.getString("address");
        assertTrue(MnemonicUtils.validateMnemonic(wallet.getString("mnemonics")));
        assertEquals("first", wallet.getString("walletName"));
        // Without an owner id, a created wallet's sign is JSON null.
        assertEquals(JSONObject.NULL, wallet.get("sign"));
        assertEquals(address, ((JSONObject) ok("getCurrentWallet")).getString("address"));

        assertEquals(true, ok("checkWalletPassword", "address", address, "password", "pass1234"));
        assertEquals("pwd_error", error("checkWalletPassword", "address", address, "password", "pass4321"));
        String key = (String) ok("loadPrivateKey", "address", address, "password", "pass1234");
        // privateKey in the create reply is a decimal string, read with new BigInteger(String),
        // while loadPrivateKey answers in hex; both must be the same number.
        assertEquals(new BigInteger(wallet.getString("privateKey")), Numeric.toBigInt(key));
        assertEquals("pwd_error", error("loadPrivateKey", "address", address, "password", "pass4321"));
    }

    @Test
    public void recoveredWalletCarriesOwnerSignature() throws Exception {
        // Set before recovery so that the recovered wallet carries a sign made over the owner id.
        assertEquals(true, ok("setWalletOwnerId", "ownerId", "0x0102030405060708"));
        JSONObject wallet = (JSONObject) ok("recoverWallet", "mnemonic", MNEMONIC, "walletName", "r", "password", "pass1234");
        assertEquals(RECOVERED, wallet.getString("address"));
        assertEquals(RECOVERED, ((JSONObject) ok("getCurrentWallet")).getString("address"));
        assertEquals(true, ok("checkWalletPassword", "address", RECOVERED, "password", "pass1234"));

        List<Type> signed = Arrays.asList(new DynamicBytes(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}), new Address(RECOVERED));
        // sign covers the Keccak hash of the ABI encoding of (bytes ownerId, address), with no
        // function selector; the owner id 0x0102030405060708 becomes the bytes 1 to 8.
        byte[] hash = Hash.sha3(Numeric.hexStringToByteArray(FunctionEncoder.encodeConstructor(signed)));
        assertEquals(RECOVERED, signer(hash, wallet.getString("sign")));
    }

    @Test
    public void importChecksKeystoreThenStoresUnderNewPassword() throws Exception {
        // Refused before import: text that is not a keystore, a wrong keystore password, and a
        // wallet name already in use, whose message starts with "new wallet".
        assertEquals("wrong_keystore_format", error("importWalletWithCheck", "keystore", "not a keystore",
                "keystorePassword", "imported1", "walletName", "i", "password", "pass5678"));
        assertEquals("pwd_error", error("importWalletWithCheck", "keystore", KEYSTORE,
                "keystorePassword", "imported2", "walletName", "i", "password", "pass5678"));
        createWallet("taken");
        assertTrue(error("importWalletWithCheck", "keystore", KEYSTORE,
                "keystorePassword", "imported1", "walletName", "taken", "password", "pass5678").startsWith("new wallet"));

        JSONObject wallet = (JSONObject) ok("importWalletWithCheck", "keystore", KEYSTORE,
                "keystorePassword", "imported1", "walletName", "i", "password", "pass5678");
        assertEquals(KEY_ADDRESS, wallet.getString("address"));
        assertEquals(KEY_ADDRESS, ((JSONObject) ok("getCurrentWallet")).getString("address"));
        // The stored keystore is re-encrypted under the new password pass5678, so decrypting with
        // that password gives back KEY.
        String keystore = (String) ok("loadKeystore", "address", KEY_ADDRESS);
        WalletFile file = new ObjectMapper().readValue(keystore, WalletFile.class);
        assertEquals(new BigInteger(KEY, 16), Wallet.decrypt("pass5678", file).getPrivateKey());

        // Importing the same key again under a fresh name is refused as a duplicate.
        assertEquals("wallet_already_exists", error("importWalletWithCheck", "keystore", KEYSTORE,
                "keystorePassword", "imported1", "walletName", "j", "password", "pass5678"));
    }

    @Test
    public void renameRefusesEmptyOrSameName() throws Exception {
        String address = createWallet("first").getString("address");
        // An empty name and the current name are both refused, and each is recognised by its
        // message content.
        assertTrue(error("modifyWalletName", "address", address, "newName", "").contains("empty"));
        assertTrue(error("modifyWalletName", "address", address, "newName", "first").contains("exists"));
        assertEquals(true, ok("modifyWalletName", "address", address, "newName", "savings"));
        assertEquals("savings", ((JSONObject) ok("getCurrentWallet")).getString("walletName"));
    }

    @Test
    public void passwordChangeRefusesEmptySameOrWrongPassword() throws Exception {
        JSONObject wallet = createWallet("first");
        String address = wallet.getString("address");
        File dir = activity.getExternalFilesDir("wallet");
        // An empty new password, an unchanged password and a wrong old password each return their
        // own fixed text.
        assertEquals("密码为空：", error("modifyWalletPassword", "address", address, "password", "pass1234", "newPassword", ""));
        assertTrue(error("modifyWalletPassword", "address", address, "password", "pass1234",
                "newPassword", "pass1234").startsWith("密码相同"));
        assertEquals("密码错误", error("modifyWalletPassword", "address", address, "password", "pass4321",
                "newPassword", "newpass99"));

        // After a successful change, only the new password is valid.
        assertEquals(true, ok("modifyWalletPassword", "address", address, "password", "pass1234", "newPassword", "newpass99"));
        assertEquals("pwd_error", error("checkWalletPassword", "address", address, "password", "pass1234"));
        assertEquals(true, ok("checkWalletPassword", "address", address, "password", "newpass99"));
        // The keystore moves to a new file: the old one is gone and the current wallet names a
        // different file.
        assertFalse(new File(dir, wallet.getString("fileName")).exists());
        assertNotEquals(wallet.getString("fileName"), ((JSONObject) ok("getCurrentWallet")).getString("fileName"));
    }

    @Test
    public void deletingTheCurrentWalletMovesToAnother() throws Exception {
        String first = createWallet("first").getString("address");
        String second = createWallet("second").getString("address");
        // second, created last, is current; deleting it makes first current, and deleting first
        // then leaves no wallet.
        assertEquals(true, ok("deleteWallet", "address", second));
        assertEquals(first, ((JSONObject) ok("getCurrentWallet")).getString("address"));
        assertEquals(true, ok("deleteWallet", "address", first));
        assertEquals("当前没有钱包", error("getCurrentWallet"));
    }

    @Test
    public void unknownAddressIsRefused() throws Exception {
        String a = "address";
        String nowhere = "0x0000000000000000000000000000000000000001";
        // Each entry is a method name followed by its other arguments, and the address pair is put
        // in front. For example, {"modifyWalletName", "newName", "n"} becomes address, nowhere,
        // newName, n. Every refusal must name the unknown address.
        String[][] calls = {{"checkWalletPassword"}, {"loadKeystore"}, {"loadPrivateKey"}, {"deleteWallet"},
                {"modifyWalletName", "newName", "n"}, {"modifyWalletPassword", "password", "p", "newPassword", "q"},
                {"encodeAddress", "uid8", "01"}, {"encodeTransferInfo", "toAddress", nowhere, "value", "1", "accessToken", "01"},
                {"encodeAndSignTransfer", "toAddress", nowhere, "value", "1", "accessToken", "01", "password", "p"},
                {"sign", "data", "0x01", "password", "p"}};
        for (String[] c : calls) {
            Object[] args = new Object[c.length + 1];
            args[0] = a;
            args[1] = nowhere;
            System.arraycopy(c, 1, args, 2, c.length - 1);
            assertTrue(c[0], error(c[0], args).contains(nowhere));
        }
    }

    @Test
    public void encodingAndSigning() throws Exception {
        String address = createWallet("first").getString("address");
        String to = KEY_ADDRESS.substring(2);
        // encodeAddress ABI-encodes (bytes uid8, address). Word 0x40 is the offset of the bytes,
        // then comes the address, then length 8 and the eight bytes padded with 48 zeros to one
        // word.
        String encoded = (String) ok("encodeAddress", "address", address, "uid8", "0x0102030405060708");
        assertEquals(word("40") + word(address.substring(2)) + word("8") + "0102030405060708" + "0".repeat(48), encoded);

        // The encoding is (from, to, value, bytes token), with 1000 written as 0x3e8. The token
        // data starts at offset 0x80, after four head words, with length 4 and cafe0001 padded to
        // 64 hex digits.
        String transfer = word(address.substring(2)) + word(to) + word("3e8") + word("80") + word("4") + "cafe0001" + "0".repeat(56);
        assertEquals(transfer, ok("encodeTransferInfo", "address", address, "toAddress", KEY_ADDRESS,
                "value", "1000", "accessToken", "cafe0001"));
        // Signs the Keccak hash of that same encoding, with the message prefix.
        String signature = (String) ok("encodeAndSignTransfer", "address", address, "toAddress", KEY_ADDRESS,
                "value", "1000", "accessToken", "cafe0001", "password", "pass1234");
        assertEquals(address, signer(Hash.sha3(Numeric.hexStringToByteArray(transfer)), signature));
        assertEquals("pwd_error", error("encodeAndSignTransfer", "address", address, "toAddress", KEY_ADDRESS,
                "value", "1000", "accessToken", "cafe0001", "password", "pass4321"));

        // The expected hash is of "hello", so the data argument's hex must be those ASCII bytes.
        // sign hashes the data with Keccak before signing, and signPrivateKey does the same with a
        // raw key instead of a stored wallet.
        byte[] hello = Hash.sha3("hello".getBytes());
        assertEquals(address, signer(hello, (String) ok("sign", "data", "0x68656c6c6f", "address", address, "password", "pass1234")));
        assertEquals("pwd_error", error("sign", "data", "0x68656c6c6f", "address", address, "password", "pass4321"));
        assertEquals(KEY_ADDRESS, signer(hello, (String) ok("signPrivateKey", "data", "0x68656c6c6f", "privateKey", "0x" + KEY)));
    }

    /**
     * Left-pads to 64 hex digits, one 32-byte ABI word; "40" becomes 62 zeros followed by 40.
     */
    private static String word(String hex) {
        return "0".repeat(64 - hex.length()) + hex;
    }
}
