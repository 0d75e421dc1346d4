// Stand-in for the host's obfuscated observer base class: an RxJava DisposableObserver.
package c.b.a1;

import io.reactivex.observers.DisposableObserver;

public abstract class e_2<T> extends DisposableObserver<T> {
}
