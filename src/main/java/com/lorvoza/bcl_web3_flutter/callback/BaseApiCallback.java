package com.lorvoza.bcl_web3_flutter.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer that hands each value to safeOnNext, and any error (also one thrown by safeOnNext)
 * to onFailure with the error and its message; onFinish follows the error or the completion.
 */
public abstract class BaseApiCallback<T> implements Observer<T> {
    private Disposable disposable;

    protected abstract void safeOnNext(T t);

    public abstract void onFailure(String e, String response);

    public abstract void onFinish();

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
        try {
            safeOnNext(t);
        } catch (Exception e) {
            disposable.dispose();
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure(e.toString(), e.getMessage());
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
