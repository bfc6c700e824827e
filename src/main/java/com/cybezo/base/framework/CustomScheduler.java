package com.cybezo.base.framework;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Schedulers bound to a page: work posted to the main thread for a page that has been destroyed
 * by then is dropped.
 */
public class CustomScheduler {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static Scheduler mainThread(final LifecycleOwner page) {
        return Schedulers.from(new Executor() {
            @Override
            public void execute(final Runnable command) {
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (page.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                            command.run();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the upstream on the io scheduler and hands its results to the page on mainThread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers(final LifecycleOwner page) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.subscribeOn(Schedulers.io()).observeOn(mainThread(page));
            }
        };
    }
}
