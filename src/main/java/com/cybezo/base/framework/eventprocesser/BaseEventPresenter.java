package com.cybezo.base.framework.eventprocesser;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;

import com.cybezo.base.dialog.LoadingBuilder;
import com.cybezo.base.framework.BasePageInterface;

/**
 * A presenter acting for one page: strings and context from the page, errors and wait dialogs
 * shown on it, activity results handed on to it.
 */
public abstract class BaseEventPresenter {
    protected final BasePageInterface pageInterface;

    public BaseEventPresenter(BasePageInterface pageInterface) {
        this.pageInterface = pageInterface;
    }

    public BasePageInterface getPageInterface() {
        return pageInterface;
    }

    public Context getContext() {
        return pageInterface.getContext();
    }

    public String getString(@StringRes int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    public void handleException(Throwable throwable) {
        pageInterface.handleException(throwable);
    }

    /**
     * A wait dialog under this tag, until finishLoading or dismissLoading with the same tag.
     */
    public void showLoading(String message, String tag) {
        LoadingBuilder.builder().message(message).cancelable(false).build().show(pageInterface.getSupportFragmentManager(), tag);
    }

    /**
     * Replaces the wait dialog of this tag by a short success or failure note.
     */
    public void finishLoading(boolean success, String message, String tag) {
        LoadingBuilder.builder().message(message).type(success ? LoadingBuilder.Type.success : LoadingBuilder.Type.fail)
                .build().show(pageInterface.getSupportFragmentManager(), tag);
    }

    public void dismissLoading(String tag) {
        LoadingBuilder.dismiss(pageInterface.getSupportFragmentManager(), tag);
    }

    /**
     * True when the result was the one this presenter waited for.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
