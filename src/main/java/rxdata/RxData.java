package rxdata;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Lifecycle.State;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A value holder whose changes can be observed for as long as a lifecycle owner lives. Each
 * observer first gets the current value, then every later one, each wrapped in a DataWrap (empty
 * while the value is null).
 */
public class RxData<T> {
    private final BehaviorSubject<DataWrap<T>> subject;

    public RxData() {
        this(null);
    }

    public RxData(T value) {
        subject = BehaviorSubject.createDefault(new DataWrap<>(value));
    }

    public synchronized void setValue(T value) {
        subject.onNext(new DataWrap<>(value));
    }

    public T getValue() {
        return subject.getValue().getValue();
    }

    /**
     * The subscription is disposed when the owner is destroyed; a null owner keeps it until it
     * is disposed by hand.
     */
    public Observable<DataWrap<T>> observe(LifecycleOwner owner) {
        return subject.to(DataObservable.<DataWrap<T>>lifecycleOperator(new DataCheck(owner)));
    }

    static boolean isInState(LifecycleOwner owner, Lifecycle.State state) {
        return owner != null && owner.getLifecycle().getCurrentState() == state;
    }

    public static class DataWrap<T> {
        private final T value;

        DataWrap(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public boolean isEmpty() {
            return value == null;
        }
    }

    /**
     * The lifecycle owner that an observed RxData is bound to, or null for none.
     */
    private static class DataCheck {
        final LifecycleOwner owner;

        DataCheck(LifecycleOwner owner) {
            this.owner = owner;
        }
    }

    private static class DataObservable<T> extends Observable<T> implements LifecycleObserver {

        private final Observable<T> source;
        private final DataCheck check;
        private DataObserver<T> observer;

        DataObservable( Observable<T> source, DataCheck check) {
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
        static <T> Function<Observable<T>, DataObservable<T>> lifecycleOperator(
                 final DataCheck check) {

            return new Function<Observable<T>, DataObservable<T>>() {
                @Override public DataObservable<T> apply(Observable<T> onSubscribe) {
                    return new DataObservable<>(onSubscribe, check);
                }
            };
        }

        @Override protected void subscribeActual(Observer<? super T> observer) {

            // Only the latest subscriber is kept, so onLifecycleDestroy disposes just that one.
            this.observer = new DataObserver<>(observer);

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

    /**
     * An Observer that forwards all events to the downstream observer and can itself be disposed.
     *
     * @param <T> the value type of the stream
     */
    private static class DataObserver<T> implements Observer<T>, Disposable {

        final Observer<? super T> downstream;
        final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

        DataObserver(Observer<? super T> downstream) {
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
}
