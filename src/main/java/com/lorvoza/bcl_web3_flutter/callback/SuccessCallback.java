package com.lorvoza.bcl_web3_flutter.callback;

/** Receives the result of a wallet operation: a map, a string or a boolean. */
public interface SuccessCallback {
    void onSuccess(Object result);
}
