package com.cybezo.base.framework.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cybezo.base.dialog.toast.MessageToast;
import com.cybezo.net.NetworkException;
import com.cybezo.zjut.R;

/**
 * Errors as the server named them, and how a page tells them to the user.
 */
public class ExpectedExceptionHandler {

    /**
     * The server's code of a failed request; unknown for any other failure.
     */
    public static NetworkException.NetExcep getNetExcep(Throwable throwable) {
        if (throwable instanceof NetworkException) {
            return ((NetworkException) throwable).getExceptionType();
        }
        return NetworkException.NetExcep.unknown;
    }

    /**
     * Shows the server's message (or a general one when there is none) and then runs the
     * follow-up, if any, on the main thread.
     */
    public static void handleException(Context context, Throwable throwable, Runnable followUp) {
        String message = throwable instanceof NetworkException ? throwable.getMessage() : null;
        MessageToast.show(context, TextUtils.isEmpty(message) ? context.getString(R.string.operation_failed) : message);
        if (followUp != null) {
            new Handler(Looper.getMainLooper()).post(followUp);
        }
    }
}
