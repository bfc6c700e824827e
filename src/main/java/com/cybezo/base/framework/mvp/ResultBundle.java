package com.cybezo.base.framework.mvp;

import com.cybezo.net.NetworkException;

/**
 * What a model call gave: its data, or the NetworkException it failed with.
 */
public class ResultBundle<T> {
    private T data;
    private NetworkException exception;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public NetworkException getException() {
        return exception;
    }

    public void setException(NetworkException exception) {
        this.exception = exception;
    }
}
