package rxdata;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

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
        return subject.to(RxData$DataObservable.<DataWrap<T>>lifecycleOperator(new RxData$DataCheck(owner)));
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
}
