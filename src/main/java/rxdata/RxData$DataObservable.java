package rxdata;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Lifecycle.State;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

public class RxData$DataObservable<T> extends Observable<T> implements LifecycleObserver {

  private final Observable<T> source;
  private final RxData$DataCheck check;
  private RxData$DataObserver<T> observer;

  RxData$DataObservable( Observable<T> source, RxData$DataCheck check) {
    this.source = source;
    this.check = check;

    // Registers for ON_DESTROY only while an owner exists and is not yet destroyed.
    if (check.owner != null && !RxData.isInState(this.check.owner, State.DESTROYED)) {
      this.check.owner.getLifecycle().addObserver(this);
    }
  }

  /**
   * Returns a function that wraps an observable so that its subscription is disposed when the
   * lifecycle owner of the given check is destroyed.
   */
  static <T> Function<Observable<T>, RxData$DataObservable<T>> lifecycleOperator(
       final RxData$DataCheck check) {

    return new Function<Observable<T>, RxData$DataObservable<T>>() {
      @Override public RxData$DataObservable<T> apply(Observable<T> onSubscribe) {
        return new RxData$DataObservable<>(onSubscribe, check);
      }
    };
  }

  @Override protected void subscribeActual(Observer<? super T> observer) {

    // Only the latest subscriber is kept, so onLifecycleDestroy disposes just that one.
    this.observer = new RxData$DataObserver<>(observer);

    source.subscribe(this.observer);

    // An owner already destroyed will not send ON_DESTROY again, so the new subscription is
    // disposed at once.
    if (RxData.isInState(check.owner, State.DESTROYED) && this.observer != null && !this.observer.isDisposed()) {
      this.observer.dispose();
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY) public void onLifecycleDestroy() {

    if (observer != null && !observer.isDisposed()) {
      observer.dispose();
    }
    // Unregisters so the owner's lifecycle no longer holds this observable.
    if (check.owner != null) {
      check.owner.getLifecycle().removeObserver(this);
    }
  }
}
