package com.cybezo.process.approval.model

import com.cybezo.net.NetworkException

/**
 * The answer of an approval call, on the main thread: the data, or the server's error.
 */
interface ICallback<T> {
    fun onSuccess(data: T)

    fun onFailed(exception: NetworkException?)
}
