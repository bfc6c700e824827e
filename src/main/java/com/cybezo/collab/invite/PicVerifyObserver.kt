package com.cybezo.collab.invite

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hears the request for whether the captcha is needed; its answer reaches the page through the
 * view model. A failed request is reported and the form shows without the captcha, which the
 * server asks for again if it is needed.
 */
class PicVerifyObserver(private val fragment: InviteOutsideCollabFragment) : Observer<Boolean> {
    override fun onSubscribe(disposable: Disposable) {}

    override fun onNext(needCaptcha: Boolean) {}

    override fun onError(throwable: Throwable) {
        fragment.runOnUiThread(Runnable {
            fragment.handleException(throwable)
            fragment.showContent()
        })
    }

    override fun onComplete() {}
}
