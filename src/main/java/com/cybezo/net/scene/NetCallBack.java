package com.cybezo.net.scene;

/**
 * The answer of NetEngine.enqueue, delivered on a background thread.
 */
public interface NetCallBack<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
