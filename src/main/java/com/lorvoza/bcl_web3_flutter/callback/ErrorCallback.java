package com.lorvoza.bcl_web3_flutter.callback;

/** Receives the failure of a wallet operation. */
public interface ErrorCallback {
    void onError(String code, String message);
}
