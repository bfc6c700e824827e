package com.cybezo.base.baseutils;

/**
 * A Runnable that carries a value to the thread it runs on.
 */
public abstract class DataRunnable<T> implements Runnable {
    private final T data;

    public DataRunnable(T data) {
        this.data = data;
    }

    public abstract void onResult(T data);

    @Override
    public void run() {
        onResult(data);
    }
}
