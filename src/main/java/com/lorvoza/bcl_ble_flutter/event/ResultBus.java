package com.lorvoza.bcl_ble_flutter.event;

import com.lorvoza.bcl_ble_flutter.CommandResult;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.PublishSubject;

/**
 * Hands each posted result to every observer subscribed at that moment, on the posting thread.
 */
public class ResultBus {
    private final PublishSubject<CommandResult> subject = PublishSubject.create();

    public void subscribe(DisposableObserver<CommandResult> observer) {
        subject.subscribe(observer);
    }

    public void post(CommandResult result) {
        subject.onNext(result);
    }

    public void dispose() {
        subject.onComplete();
    }
}
