/*
 * Connects wallet requests to Web3j keystore files and to the WalletStorage records that index
 * them, and reports each result through a SuccessCallback or an ErrorCallback with code "1".
 * Methods that act on an existing wallet first look it up by address and report a missing one at
 * once. The file and crypto work then runs in an RxJava Observable that subscribes on the io
 * scheduler and delivers on the Android main thread, where a BaseApiCallback hands the value on.
 * Create, recover and import each end by adding the new WalletBean to storage and making it the
 * current wallet. They attach an owner signature only when an owner id has been set. Signing turns
 * hex data into a 65-byte r||s||v signature in the Ethereum signed-message format.
 */
package com.lorvoza.bcl_web3_flutter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.lorvoza.bcl_web3_flutter.callback.BaseApiCallback;
import com.lorvoza.bcl_web3_flutter.callback.ErrorCallback;
import com.lorvoza.bcl_web3_flutter.callback.SuccessCallback;
import com.lorvoza.bcl_web3_flutter.entity.WalletBean;
import com.lorvoza.bcl_web3_flutter.util.IOUtils;
import com.lorvoza.bcl_web3_flutter.util.L;
import com.lorvoza.bcl_web3_flutter.util.WalletFileHelper;
import com.lorvoza.bcl_web3_flutter.wallet.MyWallet;
import com.lorvoza.bcl_web3_flutter.wallet.WalletStorage;
import com.lorvoza.bcl_web3_flutter.wallet.Web3jUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.DynamicBytes;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;
import org.web3j.crypto.WalletFile;
import org.web3j.utils.Numeric;

/**
 * Keeps only the Activity reference as state. Wallet records come from WalletStorage, and key
 * material is read from the keystore files on each call.
 */
public class WalletOperator {

    /**
     * Read at the moment each step runs, including inside Observables on the io thread, rather
     * than captured when a method is called. setActivity assigns it and destroy sets it to null,
     * so each WalletStorage and WalletFileHelper call receives whatever is set when that step
     * executes.
     */
    @Nullable
    private Activity mActivity;

    /**
     * Decides whether a keystore may be imported and emits the answer on the given emitter. It
     * emits an error for a duplicate address, a failed decryption or a bad keystore. It emits
     * false when the keystore yields no wallet file or an empty address, and true once the
     * keystore decrypts with keystorePassword. This check contributes the duplicate-address test
     * and reports decryption failures before importWallet writes any file.
     */
    private void checkKeystoreImportable(String keystoreStr, String keystorePassword, ObservableEmitter<Boolean> emitter) throws Exception {
        // This read sits outside the try, so a failure here propagates out of the method.
        // Observable.create catches it and delivers the original exception as onError instead of
        // one of the mapped messages below.
        List<WalletBean> wallets = WalletStorage.getWalletList(mActivity);
        try {

            WalletFile walletFile = Web3jUtils.getWalletFileFromKeyStore(keystoreStr);
            boolean canImport = false;
            // A null wallet file leaves canImport false, which importWalletWithCheck turns into
            // its cannot-import error rather than an exception.
            if(walletFile!=null){
                String address = walletFile.getAddress();
                L.e("import address:" + address);
                if (!TextUtils.isEmpty(address)) {
                    // Addresses saved by the create, recover and import paths come from
                    // Credentials.getAddress, which includes the 0x prefix. So a bare keystore
                    // address such as ab12 becomes 0xab12 before the case-insensitive comparison,
                    // and a string already containing 0x anywhere is left as is.
                    if (!address.contains("0x")) {
                        address = "0x" + address;
                    }
                    if (wallets != null && !wallets.isEmpty()) {
                        for (WalletBean account : wallets) {
                            L.e("walletModel address:" + account.getAddress());
                            // A match stops here with wallet_already_exists. The return skips both
                            // onNext and the final onComplete, and the password is never tried.
                            if (address.equalsIgnoreCase(account.getAddress())) {
                                emitter.onError(new IllegalArgumentException("wallet_already_exists"));
                                return;
                            }
                        }
                    }
                    // decrypting verifies the keystore password
                    ECKeyPair keyPair = MyWallet.decrypt(keystorePassword, walletFile);
                    Credentials credentials = Credentials.create(keyPair);
                    // Reached only when MyWallet.decrypt returned without throwing. Any exception
                    // from it skips this assignment and is mapped by the catch branches below.
                    canImport = true;
                }

            }

            emitter.onNext(canImport);

        } catch (CipherException e) {
            e.printStackTrace();
            emitter.onError(new Exception("pwd_error"));
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(new Exception("wrong_keystore_format"));
        } catch (UnsatisfiedLinkError error) {
            emitter.onError(new Exception(error.getLocalizedMessage()));
        }

        // After an onError the create emitter is already terminated and ignores this call, so
        // completion reaches the subscriber only after an onNext.
        emitter.onComplete();
    }

    /**
     * Wraps the check in a cold Observable: nothing is parsed or decrypted until subscription, and
     * the caller chooses the schedulers.
     */
    private Observable<Boolean> checkWalletCanImport(String keystoreStr, String keystorePassword) {
        return Observable.create(emitter -> checkKeystoreImportable(keystoreStr, keystorePassword, emitter));
    }

    /**
     * Builds the 60-byte payload that getSignature signs: the 28-byte prefix (0x19 plus 'Ethereum
     * Signed Message:\n32') followed by the 32-byte Keccak-256 hash of message. Because message is
     * hashed first, the signed content is always a 32-byte digest, which is why the prefix ends in
     * the fixed length 32.
     */
    private byte[] hashAndAddPrefix(String message) throws UnsupportedEncodingException {
        // Web3j's Hash.sha3(String) decodes its argument as hex before hashing, so message must be
        // hex, with or without 0x. For example, 0x1234 hashes the two bytes 0x12 0x34, not the six
        // characters.
        String messageHash = Hash.sha3(message);

        L.e("test", "hashAndAddPrefix messageHash:" + messageHash);

        // The prefix is 1 byte for 0x19, 25 bytes for 'Ethereum Signed Message:' plus the newline,
        // and 2 bytes for '32', giving 28 bytes.
        byte[] messagePrefix = "\u0019Ethereum Signed Message:\n32".getBytes("UTF-8");
        // messageHash comes back as 0x-prefixed hex of a 32-byte digest; converting it back yields
        // the raw digest bytes to append after the prefix.
        byte[] messageHashBytes = Numeric.hexStringToByteArray(messageHash);
        // Sized for the prefix plus exactly 32 digest bytes: 28 + 32 = 60.
        byte[] result = new byte[messagePrefix.length + 32];
        System.arraycopy(messagePrefix, 0, result, 0, messagePrefix.length);
        System.arraycopy(messageHashBytes, 0, result, messagePrefix.length, messageHashBytes.length);
        return result;
    }

    /**
     * Decrypts a keystore with keystorePassword and writes a fresh keystore for the same key,
     * encrypted under password, into the external wallet directory. It then saves the resulting
     * WalletBean as a new, current wallet. It is reached from importWalletWithCheck after the
     * address check, so the only rule enforced here is the name rule.
     */
    private void importWallet(String keystoreStr, String keystorePassword, String walletName, String password,SuccessCallback successCallback,
                              ErrorCallback errorCallback) {
        Observable.create(new ObservableOnSubscribe<WalletBean>() {
            @Override
            public void subscribe(ObservableEmitter<WalletBean> walletBeanObservableEmitter) {
                try {
                    // Names are compared case-insensitively, so Main and main count as the same. A
                    // match is thrown and routed to onError by the catch below before any file is
                    // written.
                    List<WalletBean> wallets = WalletStorage.getWalletList(mActivity);
                    if (wallets != null) {
                        for (WalletBean account : wallets) {
                            if (walletName.equalsIgnoreCase(account.getWalletName())) {
                                throw new IllegalArgumentException("new wallet can't use the same time with other wallet ");
                            }
                        }
                    }
                    // The keystore is parsed and decrypted again here because the check stage
                    // passes only a Boolean downstream, not the wallet file or key pair.
                    WalletFile walletFile = Web3jUtils.getWalletFileFromKeyStore(keystoreStr);
                    ECKeyPair keyPair = MyWallet.decrypt(keystorePassword, walletFile);

                    Credentials credentials = Credentials.create(keyPair);
                    // The returned file name, not the imported keystore text, is what the bean
                    // records, so later loads read this re-encrypted file with password.
                    String newFileName = Web3jUtils.createWalletWithNewPwd(WalletFileHelper.getExternalWalletFileDir(mActivity), credentials, password);

                    WalletBean wallet = new WalletBean();
                    wallet.setAddress(credentials.getAddress());
                    wallet.setWalletName(walletName);
                    wallet.setFileName(newFileName);
                    // The owner signature is added only when setWalletOwnerId has stored a
                    // non-empty id, because sign(Credentials) throws without one.
                    if (!TextUtils.isEmpty(WalletStorage.getWalletOwnerId())) {
                        wallet.setSign(sign(credentials));
                    }
                    // BigInteger.toString stores the private key in decimal here, unlike
                    // loadPrivateKey, which returns 0x plus 64 hex digits; a key of 255 is stored
                    // as 255 rather than as hex ending in ff.
                    wallet.setPrivateKey(credentials.getEcKeyPair().getPrivateKey().toString());
                    wallet.setType("main wallet");

                    walletBeanObservableEmitter.onNext(wallet);
                } catch (Exception e) {
                    // Any failure, whether a duplicate name, a failed decryption or a write error,
                    // ends the stream with that exception. The onComplete that follows is then
                    // ignored.
                    walletBeanObservableEmitter.onError(e);
                }
                walletBeanObservableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new BaseApiCallback<WalletBean>() {
              @Override
              protected void safeOnNext(WalletBean walletBean) {
                  // Runs on the main thread because of observeOn, so the storage writes happen
                  // there. The new wallet is added to the list and then made current before its
                  // map is returned.
                  WalletStorage.addWallet(mActivity, walletBean);
                  WalletStorage.saveCurrentWallet(mActivity, walletBean);
                  successCallback.onSuccess(walletBean.toMap());
              }

              @Override
              public void onFailure(String e, String response) {
                  // Every failure is reported with code 1; the text is whatever BaseApiCallback
                  // passes as response.
                  errorCallback.onError("1", response);
              }

              @Override
              public void onFinish() {

              }
        });

    }

    /**
     * Builds a cold Observable that writes a keystore recovered from the mnemonic under password,
     * reads it back to get the credentials, and emits a WalletBean for them.
     */
    private Observable<WalletBean> recoverWallet(String mnemonic, String walletName, String password, SuccessCallback successCallback,
                                         ErrorCallback errorCallback) {
        return Observable.create(new ObservableOnSubscribe<WalletBean>() {
            @Override
            public void subscribe(ObservableEmitter<WalletBean> walletBeanObservableEmitter) {

                try {
                    // recoverWalletByMnemonic returns only the file name, so the path is rebuilt
                    // and the file decrypted again to obtain the credentials.
                    String walletFileName = Web3jUtils.recoverWalletByMnemonic(WalletFileHelper.getExternalWalletFileDir(mActivity), mnemonic, password);
                    String walletFilePath = WalletFileHelper.getExternalWalletFile(mActivity, walletFileName);
                    Credentials credentials = Web3jUtils.loadWallet(walletFilePath, password);
                    // A null from loadWallet is reported as a load failure. The bean built in the
                    // other branch carries no mnemonic, unlike the one createWallet builds.
                    if (credentials == null) {
                        walletBeanObservableEmitter.onError(new NullPointerException("load wallet failed"));
                    } else {
                        WalletBean wallet = new WalletBean();
                        wallet.setAddress(credentials.getAddress());
                        wallet.setWalletName(walletName);
                        wallet.setFileName(walletFileName);
                        if (!TextUtils.isEmpty(WalletStorage.getWalletOwnerId())) {
                            wallet.setSign(sign(credentials));
                        }
                        wallet.setPrivateKey(credentials.getEcKeyPair().getPrivateKey().toString());
                        wallet.setType("main wallet");

                        walletBeanObservableEmitter.onNext(wallet);
                    }

                } catch (Exception e) {
                    walletBeanObservableEmitter.onError(e);
                }
                walletBeanObservableEmitter.onComplete();
            }
        });
    }

    /**
     * Public entry for mnemonic recovery: runs recoverWallet on the io scheduler, then on the main
     * thread appends the recovered wallet to storage, makes it current and returns its map.
     */
    public void recoverWalletByMnemonic(String mnemonic, String walletName, String password, SuccessCallback successCallback,
                                        ErrorCallback errorCallback) {
        applySchedulers(recoverWallet(mnemonic, walletName, password, successCallback, errorCallback))
                .subscribe(new BaseApiCallback<WalletBean>() {
                    @Override
                    protected void safeOnNext(WalletBean walletBean) {
                        WalletStorage.addWallet(mActivity, walletBean);
                        WalletStorage.saveCurrentWallet(mActivity, walletBean);
                        successCallback.onSuccess(walletBean.toMap());
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Moves subscription and upstream work to the io scheduler and delivery to the Android main
     * thread. Operators chained after this call, such as the flatMap in encodeAndSignTransfer,
     * therefore run on the main thread.
     */
    public <T> Observable<T> applySchedulers(Observable<T> responseObservable) {
        return responseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Package-private, so instances are created only from within this package; mActivity stays
     * null until setActivity assigns it.
     */
    WalletOperator() {
    }

    /**
     * Confirms that password opens the stored keystore for address and reports true if it does. An
     * unknown address is reported synchronously on the calling thread, before anything is
     * scheduled.
     */
    public void checkWalletPassword(String address, String password,SuccessCallback successCallback,
                                    ErrorCallback errorCallback) {
        WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if(walletBean==null){
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }

        applySchedulers(Observable.create(new ObservableOnSubscribe<Credentials>() {
            @Override
            public void subscribe(ObservableEmitter<Credentials> emitter) throws Exception {
                String walletFilePath = WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName());
                Credentials credentials = Web3jUtils.loadWallet(walletFilePath, password);
                // A null from loadWallet is treated as a wrong password and reported as pwd_error.
                if (credentials == null) {
                    emitter.onError(new IllegalArgumentException("pwd_error"));
                }else{
                    emitter.onNext(credentials);
                }
                emitter.onComplete();
            }

        }))
                .subscribe(new BaseApiCallback<Credentials>() {
                    @Override
                    protected void safeOnNext(Credentials credentials) {
                        // The credentials serve only as proof that decryption worked; the caller
                        // receives true, never key material.
                        successCallback.onSuccess(true);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Generates a BIP-39 mnemonic without creating any wallet file or storage entry.
     */
    public void createMnemonic(SuccessCallback successCallback,
                               ErrorCallback errorCallback){
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {

                try {
                    SecureRandom secureRandom = TestHelper.secureRandom();
                    // 16 bytes give 128 bits of entropy. BIP-39 adds a 4-bit checksum, and the 132
                    // bits split into 11-bit word indexes make a 12-word mnemonic.
                    byte[] entropy = new byte[16];
                    secureRandom.nextBytes(entropy);
                    String mnemonic = MnemonicUtils.generateMnemonic(entropy);
                    // An empty result is reported as an error instead of passing an empty phrase
                    // to the caller.
                    if(!TextUtils.isEmpty(mnemonic)){
                        emitter.onNext(mnemonic);
                    }else{
                        emitter.onError(new NullPointerException("mnemonic is null!"));
                    }
                }catch (Exception e){
                    emitter.onError(e);
                }

                emitter.onComplete();
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String  mnemonic) {
                        successCallback.onSuccess(mnemonic);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Creates a new BIP-39 wallet file under password and reads it back to obtain the credentials.
     * It then stores the resulting WalletBean, including its mnemonic, as a new current wallet.
     */
    public void createWallet(String walletName, String password,
                             SuccessCallback successCallback,
                             ErrorCallback errorCallback) {

        Observable.create(new ObservableOnSubscribe<WalletBean>() {
            @Override
            public void subscribe(ObservableEmitter<WalletBean> walletBeanObservableEmitter) {
                try {
                    String walletFileDir = WalletFileHelper.getExternalWalletFileDir(mActivity);

                    // A null Bip39Wallet becomes create_wallet_fail by throwing inside the try, so
                    // it reaches the subscriber as onError.
                    Bip39Wallet bip39Wallet = Web3jUtils.createBip39Account(walletFileDir, password);
                    if (bip39Wallet == null) {
                        throw new IllegalArgumentException("create_wallet_fail");
                    }

                    // Only the file name comes back from createBip39Account, so the full path is
                    // rebuilt and the file decrypted with the same password to get the
                    // credentials.
                    String walletFilePath = WalletFileHelper.getExternalWalletFile(mActivity, bip39Wallet.getFilename());
                    Credentials credentials = Web3jUtils.loadWallet(walletFilePath, password);
                    if (credentials == null) {
                        walletBeanObservableEmitter.onError(new NullPointerException("load wallet failed："+walletFilePath));
                    } else {
                        WalletBean wallet = new WalletBean();
                        wallet.setAddress(credentials.getAddress());
                        wallet.setWalletName(walletName);
                        if (!TextUtils.isEmpty(WalletStorage.getWalletOwnerId())) {
                            wallet.setSign(sign(credentials));
                        }
                        wallet.setFileName(bip39Wallet.getFilename());
                        // Of the create, recover and import paths, only this one records the
                        // mnemonic in the bean.
                        wallet.setMnemonics(bip39Wallet.getMnemonic());
                        wallet.setPrivateKey(credentials.getEcKeyPair().getPrivateKey().toString());
                        wallet.setType("main wallet");

                        walletBeanObservableEmitter.onNext(wallet);
                    }
                } catch (Exception e) {
                    walletBeanObservableEmitter.onError(e);
                }

                walletBeanObservableEmitter.onComplete();
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseApiCallback<WalletBean>() {
                    @Override
                    protected void safeOnNext(WalletBean walletBean) {
                        WalletStorage.addWallet(mActivity, walletBean);
                        WalletStorage.saveCurrentWallet(mActivity, walletBean);

                        successCallback.onSuccess(walletBean.toMap());
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Removes the wallet for address from storage and, if it was the current wallet, promotes
     * another one. The lookup and its not-found error happen synchronously; the storage changes
     * run on the io thread.
     */
    public void deleteWallet(String address,
                              SuccessCallback successCallback,
                              ErrorCallback errorCallback){
        WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if(walletBean==null){
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }

        applySchedulers(Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                WalletStorage.deleteWallet(mActivity, walletBean);
                // If the current wallet has the deleted address, the first wallet left in the list
                // becomes current. When none remain, the current entry is cleared with null.
                WalletBean wallet = WalletStorage.getCurrentWallet(mActivity);
                if(wallet!=null&&wallet.getAddress().equals(walletBean.getAddress())){
                    List<WalletBean> wallets = WalletStorage.getWalletList(mActivity);
                    if(wallets!=null&&wallets.size()!=0){
                        WalletStorage.saveCurrentWallet(mActivity, wallets.get(0));
                    }else{
                        WalletStorage.saveCurrentWallet(mActivity, null);
                    }
                }
                // The emitted true only triggers the success callback; its value is not inspected.
                emitter.onNext(true);
            }

        }))
                .subscribe(new BaseApiCallback<Boolean>() {
                    @Override
                    protected void safeOnNext(Boolean b) {
                        successCallback.onSuccess(true);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

    }

    /**
     * Drops the Activity reference. Operations still running afterwards read mActivity as null at
     * their next storage or file step.
     */
    void destroy() {
        mActivity = null;
    }



    /**
     * ABI-encodes uid8 and address as a bytes/address pair and returns the hex without signing.
     * The stored wallet is looked up only so that unknown addresses are rejected; its fields are
     * not used.
     */
    public void encodeAddress(String address,String uid8,
                       SuccessCallback successCallback,
                       ErrorCallback errorCallback) {
        WalletBean fromWallet = WalletStorage.findWalletByAddress(mActivity, address);
        if (fromWallet == null) {
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }

        applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    List<Type> list = new ArrayList<>();
                    // Numeric.hexStringToByteArray accepts uid8 with or without 0x. Its bytes
                    // become a dynamic bytes value whose length is written into the encoding.
                    list.add(new DynamicBytes(Numeric.hexStringToByteArray(uid8)));
                    list.add(new Address(address));


                    // encodeConstructor writes the parameters with no function selector. The head
                    // holds two 32-byte words: the offset 0x40 of the bytes data and the
                    // left-padded address. The tail holds the byte length and the bytes
                    // right-padded to 32. An 8-byte uid8 therefore yields four words, 128 bytes or
                    // 256 hex characters.
                    String data2Sign = FunctionEncoder.encodeConstructor(list);

                    L.e("test", "from:" + address);
                    L.e("test", "uid8:" + uid8);
                    L.e("test", "data2Sign:" + data2Sign);


                    emitter.onNext(data2Sign);
                    emitter.onComplete();
                } catch (Exception e) {
                    // Encoding errors such as malformed hex are wrapped in an
                    // IllegalArgumentException carrying the original message.
                    e.printStackTrace();
                    emitter.onError(new IllegalArgumentException(e.getLocalizedMessage()));
                }
            }

        }))
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String data) {
                        successCallback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }


    /**
     * Decrypts the sender's keystore with password, ABI-encodes from, to, value and accessToken,
     * and signs that encoding with getSignature, returning the signature hex. The encoding matches
     * encodeTransferInfo's output.
     */
    public void encodeAndSignTransfer(String address, String toAddress, String value, String accessToken, String password,
                       SuccessCallback successCallback,
                       ErrorCallback errorCallback) {
        WalletBean fromWallet = WalletStorage.findWalletByAddress(mActivity, address);
        if (fromWallet == null) {
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }

        // Loading and decrypting the keystore runs on the io thread; a null result means the
        // password did not open it.
        applySchedulers(Observable.create(new ObservableOnSubscribe<Credentials>() {
            @Override
            public void subscribe(ObservableEmitter<Credentials> emitter) throws Exception {
                String walletPath = WalletFileHelper.getExternalWalletFile(mActivity, fromWallet.getFileName());
                Credentials credentials = Web3jUtils.loadWallet(walletPath, password);
                // The return skips onComplete, leaving the wrong-password error as the only
                // terminal event.
                if (credentials == null) {
                    emitter.onError(new IllegalArgumentException("pwd_error"));
                    return;
                }

                emitter.onNext(credentials);

                emitter.onComplete();
            }

        }))
                .flatMap(new Function<Credentials, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Credentials credentials) throws Exception {
                        try {
                            List<Type> list = new ArrayList<>();
                            list.add(new Address(address));
                            list.add(new Address(toAddress));
                            // value is parsed as a decimal integer string; for example, 1000
                            // encodes as a word ending in 03e8. Text that is not a decimal integer
                            // throws NumberFormatException and ends in the catch below.
                            list.add(new Uint256(new BigInteger(value)));
                            // accessToken goes through hexStr2Bytes, so it must be plain hex
                            // without 0x, unlike uid8 in encodeAddress.
                            list.add(new DynamicBytes(hexStr2Bytes(accessToken)));

                            // Four head words (from, to, value and the offset 0x80 of the bytes)
                            // precede the length word and the padded token bytes.
                            String data2Sign = FunctionEncoder.encodeConstructor(list);

                            L.e("test", "from:" + address);
                            L.e("test", "to:" + toAddress);
                            L.e("test", "value:" + value);
                            L.e("test", "data2Sign:" + data2Sign);


                            // The encoded hex is hashed and signed as an Ethereum signed message
                            // by getSignature, whose Observable supplies the single signature
                            // string.
                            return getSignature(data2Sign,credentials.getEcKeyPair());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Encoding failures become an error Observable carrying the cause's
                            // message, which the subscriber receives through onFailure.
                            return Observable.error(new IllegalArgumentException(e.getLocalizedMessage()));
                        }
                    }
                })
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String signature) {
                        successCallback.onSuccess(signature);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Produces the same ABI encoding of from, to, value and accessToken as encodeAndSignTransfer,
     * but returns it unsigned and needs no password.
     */
    public void encodeTransferInfo(String address, String toAddress, String value, String accessToken,
                       SuccessCallback successCallback,
                       ErrorCallback errorCallback) {
        WalletBean fromWallet = WalletStorage.findWalletByAddress(mActivity, address);
        if (fromWallet == null) {
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }

        applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    List<Type> list = new ArrayList<>();
                    list.add(new Address(address));
                    list.add(new Address(toAddress));
                    list.add(new Uint256(new BigInteger(value)));
                    list.add(new DynamicBytes(hexStr2Bytes(accessToken)));
                    String data2Sign = FunctionEncoder.encodeConstructor(list);

                    L.e("test", "from:" + address);
                    L.e("test", "to:" + toAddress);
                    L.e("test", "value:" + value);
                    L.e("test", "data2Sign:" + data2Sign);


                    emitter.onNext(data2Sign);
                    emitter.onComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new IllegalArgumentException(e.getLocalizedMessage()));
                }
            }

        }))
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String data) {
                        successCallback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Answers synchronously on the calling thread from WalletStorage, with no scheduler. An absent
     * current wallet is reported as an error, not as a null success.
     */
    public void getCurrentWallet(SuccessCallback successCallback,
                                 ErrorCallback errorCallback){
        WalletBean walletBean = WalletStorage.getCurrentWallet(mActivity);
        if(walletBean!=null){
            successCallback.onSuccess(walletBean.toMap());
        }else{
            errorCallback.onError("1","当前没有钱包");
        }
    }

    /**
     * Returns a cold Observable that signs data as an Ethereum signed message with keyPair. It
     * emits the signature as 130 hex characters without 0x: r, then s, then v. data must be hex,
     * since hashAndAddPrefix decodes it before hashing.
     */
    public Observable<String> getSignature(@NonNull String data, @NonNull ECKeyPair keyPair) {
        // This check runs immediately when getSignature is called, not when the Observable is
        // subscribed.
        Web3jUtils.requireNonNull(data, "data is null");
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {

                try {
                    // Web3j's Sign.signMessage hashes the 60-byte payload with Keccak-256 again
                    // before signing, so the signature covers keccak256(prefix + keccak256(data)).
                    Sign.SignatureData signatureData = Sign.signMessage(hashAndAddPrefix(data), keyPair);

                    // Numeric.toHexString adds a 0x prefix to each 32-byte component, which
                    // substring(2) strips below; each component yields 64 hex digits.
                    String rStr = Numeric.toHexString(signatureData.getR());
                    String sStr = Numeric.toHexString(signatureData.getS());
                    // v is a single byte. Masking with 255 makes it unsigned, and %02x prints two
                    // lowercase digits; for example, 27 becomes 1b and 28 becomes 1c.
                    String vStr = String.format("%02x", signatureData.getV() & 255);
                    // Concatenation gives 64 + 64 + 2 = 130 hex characters, the 65-byte r||s||v
                    // layout.
                    String signature = rStr.substring(2) + sStr.substring(2) + vStr;
                    L.e("test", "r:" + rStr);
                    L.e("test", "s:" + sStr);
                    L.e("test", "v:" + vStr);
                    L.e("test", "signatureString:" + signature);
                    emitter.onNext(signature);
                } catch (Exception e) {
                    emitter.onError(e);
                }

                emitter.onComplete();
            }
        });
    }

    /**
     * Converts a hex string to bytes two characters at a time after removing spaces and
     * surrounding whitespace; for example, "0a ff" becomes {0x0a, (byte) 0xff}. The input must not
     * carry a 0x prefix: uppercasing turns it into 0X, and decoding 0x0X throws
     * NumberFormatException.
     */
    public byte[] hexStr2Bytes(String hexStr) {
        hexStr = hexStr.trim().replace(" ", "").toUpperCase(Locale.US);
        // Integer division drops a trailing odd character: abc gives the single byte 0xab and the
        // c is ignored. An empty string gives an empty array.
        int byteLen = hexStr.length() / 2;
        byte[] result = new byte[byteLen];

        for (int i = 0; i < byteLen; ++i) {
            int m = i * 2;
            int n = m + 1;
            // Integer.decode on 0x plus two hex digits yields 0 to 255, and the mask and cast keep
            // the low 8 bits, so FF is stored as -1 in the signed byte.
            result[i] = (byte) (Integer.decode("0x" + hexStr.substring(m, n) + hexStr.substring(n, n + 1)) & 0xff);
        }

        return result;
    }

    /**
     * Imports a keystore in two stages. checkWalletCanImport runs on the io thread, and on a true
     * result importWallet is started from the main thread with its own io work. Duplicate
     * addresses and decryption failures are caught in the first stage, duplicate names in the
     * second.
     */
    public void importWalletWithCheck(String keystoreStr, String keystorePassword, String walletName, String password,
                                      SuccessCallback successCallback,
                                      ErrorCallback errorCallback) {
        checkWalletCanImport(keystoreStr,keystorePassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseApiCallback<Boolean>() {
                    @Override
                    protected void safeOnNext(Boolean canImport) {
                        // False arises only when the keystore yields no wallet file or an empty
                        // address; the other rejections arrive in onFailure instead.
                        if(canImport){
                            String wName = walletName;
                            if(TextUtils.isEmpty(wName)){
                                // An empty walletName falls back to no_name, which still has to
                                // pass importWallet's case-insensitive name check, so a second
                                // unnamed import is rejected.
                                wName = "no_name";
                            }
                            String pwd = password;
                            if(TextUtils.isEmpty(pwd)){
                                // Without a new password, the imported wallet is re-encrypted
                                // under the keystore password it was decrypted with.
                                pwd = keystorePassword;
                            }
                            importWallet(keystoreStr,keystorePassword,wName,pwd,successCallback,errorCallback);
                        }else{
                            errorCallback.onError("1", "该钱包无法导入");
                        }
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

    }

    /**
     * Returns the raw keystore text of the stored wallet file. No password is needed because
     * nothing is decrypted here.
     */
    public void loadKeystore(String address,
                              SuccessCallback successCallback,
                              ErrorCallback errorCallback){
        WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if(walletBean==null){
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }

        applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String walletPath = WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName());
                String keystoreText = Web3jUtils.loadKeystoreContent(walletPath);
                // A null or empty text is reported as no keystore found.
                if(TextUtils.isEmpty(keystoreText)){
                    emitter.onError(new IllegalArgumentException("no keystore found"));
                }else {
                    emitter.onNext(keystoreText);
                }

                emitter.onComplete();
            }

        }))
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String s) {
                        successCallback.onSuccess(s);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Decrypts the stored keystore with password and returns the private key as 0x followed by 64
     * zero-padded hex digits, 66 characters in all. For example, a key of 31 comes back as 0x,
     * then 62 zeros, then 1f.
     */
    public void loadPrivateKey(String address, String password,
                                 SuccessCallback successCallback,
                                 ErrorCallback errorCallback) {
        WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if(walletBean==null){
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }

        applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String walletPath = WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName());
                Credentials credentials = Web3jUtils.loadWallet(walletPath, password);
                // A null from loadWallet is treated as a wrong password.
                if (credentials == null) {
                    emitter.onError(new IllegalArgumentException("pwd_error"));
                }else{
                    emitter.onNext("0x"+Numeric.toHexStringNoPrefixZeroPadded(credentials.getEcKeyPair().getPrivateKey(), 64));
                }
                emitter.onComplete();
            }

        }))
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String privateKey) {
                        successCallback.onSuccess(privateKey);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

    }

    /**
     * Renames a stored wallet synchronously on the calling thread, with no scheduler. Besides an
     * empty name, it rejects only the wallet's own current name, compared exactly, so renaming
     * Main to main is accepted.
     */
    public void modifyWalletName(String address, String newName,
                                 SuccessCallback successCallback,
                                 ErrorCallback errorCallback) {

        WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if(walletBean==null){
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }
        if (TextUtils.isEmpty(newName)) {
            errorCallback.onError("1","new wallet_name_empty："+address);
            return;
        }
        if (newName.equals(walletBean.getWalletName())) {
            errorCallback.onError("1","new wallet_name_exists："+newName);

            return;
        }

        // The list entry is updated first. The current-wallet entry is saved separately through
        // saveCurrentWallet, so it is rewritten with the renamed bean when its address matches,
        // compared case-insensitively.
        walletBean.setWalletName(newName);
        WalletStorage.updateWallet(mActivity, walletBean);
        WalletBean currentWallet = WalletStorage.getCurrentWallet(mActivity);
        if (currentWallet != null) {
            if (walletBean.getAddress().equalsIgnoreCase(currentWallet.getAddress())) {
                WalletStorage.saveCurrentWallet(mActivity, walletBean);
            }
        }
        successCallback.onSuccess(true);
    }

    /**
     * Re-encrypts a stored wallet under newPassword: it decrypts with password, writes a new
     * keystore file and deletes the old one. It then points the stored bean, and the current
     * wallet if it is this one, at the new file name. Empty or identical passwords are rejected
     * synchronously, before any scheduling.
     */
    public void modifyWalletPassword(String address, String password,String newPassword,
                                 SuccessCallback successCallback,
                                 ErrorCallback errorCallback) {

        WalletBean walletBean = WalletStorage.findWalletByAddress(mActivity, address);
        if(walletBean==null){
            errorCallback.onError("1","当前地址钱包不存在："+address);
            return;
        }
        if(TextUtils.isEmpty(password)||TextUtils.isEmpty(newPassword)){
            errorCallback.onError("1","密码为空：");
            return;
        }
        if(newPassword.equals(password)){
            errorCallback.onError("1","密码相同："+password);
            return;
        }else{

            applySchedulers(Observable.create(new ObservableOnSubscribe<WalletBean>() {
                @Override
                public void subscribe(ObservableEmitter<WalletBean> emitter) throws Exception {

                    String walletPath = WalletFileHelper.getExternalWalletFile(mActivity, walletBean.getFileName());
                    // The old password is proved by decrypting; a null result stops here before
                    // any file is touched.
                    Credentials credentials = Web3jUtils.loadWallet(walletPath, password);
                    if (credentials == null) {
                        emitter.onError(new NullPointerException("密码错误"));
                        return;
                    }
                    // The new file is written before the old one is deleted, so a failure here
                    // leaves the original keystore in place and the bean unchanged.
                    String newFileName = Web3jUtils.createWalletWithNewPwd(WalletFileHelper.getExternalWalletFileDir(mActivity), credentials, newPassword);
                    if (TextUtils.isEmpty(newFileName)) {
                        emitter.onError(new NullPointerException("createWalletWithNewPwd fail"));
                        return;
                    }
                    // Only the old path is removed here; the bean still names that path until its
                    // file name is replaced next.
                    WalletFileHelper.deleteFile(walletPath);

                    // walletBean is the instance found before scheduling; changing its file name
                    // and saving it makes later loads read the new keystore.
                    walletBean.setFileName(newFileName);
                    WalletStorage.updateWallet(mActivity, walletBean);
                    WalletBean currentWallet = WalletStorage.getCurrentWallet(mActivity);
                    if (currentWallet != null) {
                        if (walletBean.getAddress().equalsIgnoreCase(currentWallet.getAddress())) {
                            WalletStorage.saveCurrentWallet(mActivity, walletBean);
                        }
                    }
                    emitter.onNext(walletBean);


                }

            }))
                    .subscribe(new BaseApiCallback<WalletBean>() {
                        @Override
                        protected void safeOnNext(WalletBean wallet) {
                            successCallback.onSuccess(true);
                        }

                        @Override
                        public void onFailure(String e, String response) {
                            errorCallback.onError("1", response);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
        }


    }

    /**
     * Supplies the Activity read by later storage and file calls; it can be replaced at any time,
     * and destroy clears it.
     */
    public void setActivity(@Nullable Activity activity) {
        mActivity = activity;

    }

    /**
     * Stores the owner id that create, recover and import check before attaching a sign;
     * successCallback may be null.
     */
    public void setWalletOwnerId(String ownerId, SuccessCallback successCallback) {
        WalletStorage.setWalletOwnerId(ownerId);
        if (successCallback != null) {
            successCallback.onSuccess(true);
        }
    }

    /**
     * Signs data, which must be hex, with already loaded credentials on the io scheduler, and
     * returns the 130-character signature string.
     */
    public void sign(String data, Credentials credentials, SuccessCallback successCallback,
            ErrorCallback errorCallback) {
        applySchedulers(getSignature(data,credentials.getEcKeyPair()))
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String signature) {
                        successCallback.onSuccess(signature);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Signs hex data with a raw hex private key, which may be given with or without 0x.
     */
    public void signPrivateKey(String data, String privateKey, SuccessCallback successCallback,
            ErrorCallback errorCallback) {
        if(privateKey!=null&&privateKey.startsWith("0x")){
            privateKey = privateKey.substring(2);
        }

        // The key is parsed here on the calling thread, outside the Observable. A null or non-hex
        // key therefore throws from this method instead of reaching errorCallback.
        applySchedulers(getSignature(data,ECKeyPair.create(new BigInteger(privateKey, 16))))
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String signature) {
                        successCallback.onSuccess(signature);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Generates a mnemonic and a key derived from it, writes a keystore for that key into the
     * wallet directory through TestHelper, and returns a text report. Nothing is added to
     * WalletStorage, and no WalletBean is produced.
     */
    public void testCreateWallet(String walletName, String password,
                             SuccessCallback successCallback,
                             ErrorCallback errorCallback) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    String walletFileDir = WalletFileHelper.getExternalWalletFileDir(mActivity);
                    Log.e("web3", "createBip39Account walletFilePath0:" + walletFileDir);

                    File destinationDirectory = new File(walletFileDir);
                    IOUtils.createFolder(destinationDirectory);

                    StringBuilder result = new StringBuilder();
                    SecureRandom secureRandom = TestHelper.secureRandom();
                    byte[] entropy = new byte[16];
                    secureRandom.nextBytes(entropy);
                    String mnemonic = MnemonicUtils.generateMnemonic(entropy);
                    // password serves as the BIP-39 passphrase, so the same mnemonic with another
                    // password gives a different seed and key.
                    byte[] seed = MnemonicUtils.generateSeed(mnemonic, password);
                    // The private key is the SHA-256 digest of the 64-byte BIP-39 seed, used
                    // directly as the key.
                    ECKeyPair keyPair = ECKeyPair.create(Hash.sha256(seed));

                    String fileName = TestHelper.generateWalletFile(password, keyPair,
                            destinationDirectory, false);
                    // The report has four labelled parts joined by newlines: the directory, the
                    // mnemonic, the private key in decimal and the file name.
                    result.append("fileDir:");
                    result.append(walletFileDir);
                    result.append("\nmnemonic:");
                    result.append(mnemonic);
                    result.append("\nprivateKey:");
                    result.append(keyPair.getPrivateKey().toString());
                    result.append("\nwalletFile name:");
                    result.append(fileName);
                    emitter.onNext(result.toString());
                } catch (Exception e) {
                    emitter.onError(e);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseApiCallback<String>() {
                    @Override
                    protected void safeOnNext(String result) {
                        successCallback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String e, String response) {
                        errorCallback.onError("1", response);
                    }

                    @Override
                    public void onFinish() {

                    }
                });


    }

    /**
     * Produces the owner signature stored in a WalletBean. The owner id as dynamic bytes and the
     * wallet address, the same pair encodeAddress encodes, are passed to Web3jUtils.sign with the
     * credentials. Callers check the owner id first, and because they call this inside their try
     * blocks, a throw here still reaches their subscriber as onError.
     */
    private String sign(Credentials credentials) {
        if(TextUtils.isEmpty(WalletStorage.getWalletOwnerId())){
            throw new NullPointerException("owner id is null!");
        }
        List<Type> list = new ArrayList<>();
        // The owner id is read from storage again and decoded as hex, with or without 0x.
        list.add(new DynamicBytes(Numeric.hexStringToByteArray(WalletStorage.getWalletOwnerId())));
        list.add(new Address(credentials.getAddress()));
        L.e("testSign", "uid:" + WalletStorage.getWalletOwnerId());
        L.e("testSign", "address:" + credentials.getAddress());
        return Web3jUtils.sign(list, credentials);
    }

}
