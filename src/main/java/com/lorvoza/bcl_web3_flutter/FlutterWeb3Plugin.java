package com.lorvoza.bcl_web3_flutter;

import android.app.Activity;

import androidx.annotation.NonNull;

import c.a.d.a.l;
import c.a.d.a.m;

import com.lorvoza.bcl_web3_flutter.callback.ErrorCallback;
import com.lorvoza.bcl_web3_flutter.callback.SuccessCallback;
import com.lorvoza.bcl_web3_flutter.entity.WalletBean;
import com.lorvoza.bcl_web3_flutter.util.WalletFileHelper;
import com.lorvoza.bcl_web3_flutter.wallet.WalletStorage;
import com.lorvoza.bcl_web3_flutter.wallet.Web3jUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.reactivex.Observable;

import org.web3j.crypto.Credentials;

/**
 * Serves channel "bcl_web3_flutter": one method per WalletOperator call, its arguments by name.
 * Results answer as plain values or maps; errors as (code, message).
 */
public class FlutterWeb3Plugin implements FlutterPlugin, ActivityAware, m.c_2 {

    private m channel;
    private WalletOperator walletOperator;
    private Activity activity;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        walletOperator = new WalletOperator();
        channel = new m(binding.b(), "bcl_web3_flutter");
        channel.f(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        channel.f(null);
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
    public void onMethodCall(@NonNull l call, @NonNull m.d_2 result) {
        SuccessCallback ok = result::b;
        ErrorCallback err = (code, message) -> result.a(code, message, null);
        switch (call.a) {
            case "createMnemonic":
                walletOperator.createMnemonic(ok, err);
                break;
            case "createWallet":
                walletOperator.createWallet(call.a("walletName"), call.a("password"), ok, err);
                break;
            case "importWalletWithCheck":
                walletOperator.importWalletWithCheck(call.a("keystore"), call.a("keystorePassword"),
                        call.a("walletName"), call.a("password"), ok, err);
                break;
            case "recoverWallet":
                walletOperator.recoverWalletByMnemonic(call.a("mnemonic"), call.a("walletName"), call.a("password"), ok, err);
                break;
            case "checkWalletPassword":
                walletOperator.checkWalletPassword(call.a("address"), call.a("password"), ok, err);
                break;
            case "getCurrentWallet":
                walletOperator.getCurrentWallet(ok, err);
                break;
            case "loadKeystore":
                walletOperator.loadKeystore(call.a("address"), ok, err);
                break;
            case "loadPrivateKey":
                walletOperator.loadPrivateKey(call.a("address"), call.a("password"), ok, err);
                break;
            case "modifyWalletName":
                walletOperator.modifyWalletName(call.a("address"), call.a("newName"), ok, err);
                break;
            case "modifyWalletPassword":
                walletOperator.modifyWalletPassword(call.a("address"), call.a("password"), call.a("newPassword"), ok, err);
                break;
            case "deleteWallet":
                walletOperator.deleteWallet(call.a("address"), ok, err);
                break;
            case "setWalletOwnerId":
                walletOperator.setWalletOwnerId(call.a("ownerId"), ok);
                break;
            case "encodeAddress":
                walletOperator.encodeAddress(call.a("address"), call.a("uid8"), ok, err);
                break;
            case "encodeTransferInfo":
                walletOperator.encodeTransferInfo(call.a("address"), call.a("toAddress"), call.a("value"),
                        call.a("accessToken"), ok, err);
                break;
            case "encodeAndSignTransfer":
                walletOperator.encodeAndSignTransfer(call.a("address"), call.a("toAddress"), call.a("value"),
                        call.a("accessToken"), call.a("password"), ok, err);
                break;
            case "signPrivateKey":
                walletOperator.signPrivateKey(call.a("data"), call.a("privateKey"), ok, err);
                break;
            case "sign":
                sign(call.a("data"), call.a("address"), call.a("password"), ok, err);
                break;
            case "testCreateWallet":
                walletOperator.testCreateWallet(call.a("walletName"), call.a("password"), ok, err);
                break;
            default:
                result.c();
        }
    }

    /** Signs with the credentials loaded from the wallet's keystore. */
    private void sign(String data, String address, String password, SuccessCallback ok, ErrorCallback err) {
        WalletBean wallet = WalletStorage.findWalletByAddress(activity, address);
        if (wallet == null) {
            err.onError("1", "no wallet at address: " + address);
            return;
        }
        String path = WalletFileHelper.getExternalWalletFile(activity, wallet.getFileName());
        walletOperator.applySchedulers(Observable.fromCallable(() -> {
            Credentials credentials = Web3jUtils.loadWallet(path, password);
            if (credentials == null) {
                throw new IllegalArgumentException("pwd_error");
            }
            return credentials;
        })).subscribe(credentials -> walletOperator.sign(data, credentials, ok, err),
                e -> err.onError("1", e.getMessage()));
    }
}
