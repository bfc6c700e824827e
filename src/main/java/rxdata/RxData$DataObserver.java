package rxdata;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An Observer that forwards all events to the downstream observer and can itself be disposed.
 *
 * @param <T> the value type of the stream
 */
public class RxData$DataObserver<T> implements Observer<T>, Disposable {

  final Observer<? super T> downstream;
  final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

  RxData$DataObserver(Observer<? super T> downstream) {
    this.downstream = downstream;
  }

  /**
   * Returns true if the Disposable has been disposed.
   */
  @Override public final boolean isDisposed() {
    // dispose() stores the DISPOSED marker, so this is true even if dispose() ran before
    // onSubscribe.
    return upstream.get() == DisposableHelper.DISPOSED;
  }

  @Override public final void dispose() {
    DisposableHelper.dispose(upstream);
  }

  @Override public void onComplete() {
    downstream.onComplete();
  }

  @Override public void onError(Throwable e) {
    downstream.onError(e);
  }

  @Override public void onNext(T value) {
    downstream.onNext(value);
  }

  @Override public final void onSubscribe(Disposable d) {
    // Keeps only the first Disposable, and one arriving after dispose() is disposed on arrival.
    // Downstream still gets the source Disposable itself.
    EndConsumerHelper.setOnce(upstream, d, getClass());
    downstream.onSubscribe(d);
  }
}
