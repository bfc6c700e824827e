package com.cybezo.base.dialog.toast;

/**
 * What a page's toast tells: news or a failure.
 */
public enum ToastType {
    info,
    error,
}
