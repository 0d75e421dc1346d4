/*
 * Bridges a Flutter method channel to a WalletOperator. Each incoming call is matched by method
 * name, and its arguments are read by key and passed on with two callbacks that answer the
 * channel. The operator is created when the engine attaches, receives the activity when one
 * attaches, and is destroyed on either kind of detach. sign is the only call handled in this
 * class: it finds the wallet by address, loads its keystore credentials through the operator's
 * applySchedulers, then hands them to the operator.
 */
package com.lorvoza.bcl_web3_flutter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.lorvoza.bcl_web3_flutter.callback.ErrorCallback;
import com.lorvoza.bcl_web3_flutter.callback.SuccessCallback;
import com.lorvoza.bcl_web3_flutter.entity.WalletBean;
import com.lorvoza.bcl_web3_flutter.util.WalletFileHelper;
import com.lorvoza.bcl_web3_flutter.wallet.WalletStorage;
import com.lorvoza.bcl_web3_flutter.wallet.Web3jUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;

import org.web3j.crypto.Credentials;

/**
 * Serves channel "bcl_web3_flutter": one method per WalletOperator call, its arguments by name.
 * Results answer as plain values or maps; errors as (code, message).
 */
public class FlutterWeb3Plugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

    private MethodChannel channel;
    /**
     * One instance per engine attachment; attaching and detaching an activity reuses it instead of
     * creating a new one.
     */
    private WalletOperator walletOperator;
    /**
     * Null between onDetachedFromActivity and the next attach; sign reads it to find wallet files.
     */
    private Activity activity;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        walletOperator = new WalletOperator();
        channel = new MethodChannel(binding.getBinaryMessenger(), "bcl_web3_flutter");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // The handler is removed before destroy, so the channel stops routing calls to the
        // operator.
        channel.setMethodCallHandler(null);
        walletOperator.destroy();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        walletOperator.setActivity(activity);
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
        // destroy runs here as well as on engine detach, so a config change also destroys the
        // operator before onReattachedToActivityForConfigChanges hands it the new activity.
        walletOperator.destroy();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Flutter's Result takes a single reply, so each call is answered through one of these two
        // callbacks.
        SuccessCallback ok = result::success;
        // Errors carry no details object; the code and message come from the operator.
        ErrorCallback err = (code, message) -> result.error(code, message, null);
        switch (call.method) {
            case "createMnemonic":
                walletOperator.createMnemonic(ok, err);
                break;
            case "createWallet":
                walletOperator.createWallet(call.argument("walletName"), call.argument("password"), ok, err);
                break;
            case "importWalletWithCheck":
                walletOperator.importWalletWithCheck(call.argument("keystore"), call.argument("keystorePassword"),
                        call.argument("walletName"), call.argument("password"), ok, err);
                break;
            case "recoverWallet":
                walletOperator.recoverWalletByMnemonic(call.argument("mnemonic"), call.argument("walletName"), call.argument("password"), ok, err);
                break;
            case "checkWalletPassword":
                walletOperator.checkWalletPassword(call.argument("address"), call.argument("password"), ok, err);
                break;
            case "getCurrentWallet":
                walletOperator.getCurrentWallet(ok, err);
                break;
            case "loadKeystore":
                walletOperator.loadKeystore(call.argument("address"), ok, err);
                break;
            case "loadPrivateKey":
                walletOperator.loadPrivateKey(call.argument("address"), call.argument("password"), ok, err);
                break;
            case "modifyWalletName":
                walletOperator.modifyWalletName(call.argument("address"), call.argument("newName"), ok, err);
                break;
            case "modifyWalletPassword":
                walletOperator.modifyWalletPassword(call.argument("address"), call.argument("password"), call.argument("newPassword"), ok, err);
                break;
            case "deleteWallet":
                walletOperator.deleteWallet(call.argument("address"), ok, err);
                break;
            case "setWalletOwnerId":
                // This call is given only the success callback.
                walletOperator.setWalletOwnerId(call.argument("ownerId"), ok);
                break;
            case "encodeAddress":
                walletOperator.encodeAddress(call.argument("address"), call.argument("uid8"), ok, err);
                break;
            case "encodeTransferInfo":
                walletOperator.encodeTransferInfo(call.argument("address"), call.argument("toAddress"), call.argument("value"),
                        call.argument("accessToken"), ok, err);
                break;
            case "encodeAndSignTransfer":
                walletOperator.encodeAndSignTransfer(call.argument("address"), call.argument("toAddress"), call.argument("value"),
                        call.argument("accessToken"), call.argument("password"), ok, err);
                break;
            case "signPrivateKey":
                walletOperator.signPrivateKey(call.argument("data"), call.argument("privateKey"), ok, err);
                break;
            case "sign":
                // The sign case is handled in this class rather than passed straight to the
                // operator.
                sign(call.argument("data"), call.argument("address"), call.argument("password"), ok, err);
                break;
            case "testCreateWallet":
                walletOperator.testCreateWallet(call.argument("walletName"), call.argument("password"), ok, err);
                break;
            default:
                // Unknown method names answer notImplemented, which Flutter reports to the caller
                // as a missing-plugin error.
                result.notImplemented();
        }
    }

    /** Signs with the credentials loaded from the wallet's keystore. */
    private void sign(String data, String address, String password, SuccessCallback ok, ErrorCallback err) {
        // The lookup uses the current activity as its context, so it depends on an activity being
        // attached.
        WalletBean wallet = WalletStorage.findWalletByAddress(activity, address);
        if (wallet == null) {
            // A missing wallet answers code "1" at once, before any keystore work.
            err.onError("1", "no wallet at address: " + address);
            return;
        }
        // The keystore path is derived from the wallet's stored file name.
        String path = WalletFileHelper.getExternalWalletFile(activity, wallet.getFileName());
        // The keystore load runs inside fromCallable, so its work and any exceptions fall under
        // the operator's applySchedulers and the error branch below.
        walletOperator.applySchedulers(Observable.fromCallable(() -> {
            Credentials credentials = Web3jUtils.loadWallet(path, password);
            if (credentials == null) {
                // A null credential result becomes the message "pwd_error", which reaches Flutter
                // as code "1" through the error handler.
                throw new IllegalArgumentException("pwd_error");
            }
            return credentials;
        })).subscribe(credentials -> walletOperator.sign(data, credentials, ok, err),
                e -> err.onError("1", e.getMessage()));
    }
}
