package com.cybezo.ext.exception;

import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Kinds of failure that the pages treat apart from the others. Each check looks at the throwable
 * and at the causes it wraps.
 */
public class ExceptionUtils {

    /**
     * A request that was interrupted because its page or task gave up on it: nothing to show.
     * A timeout is a real failure and is not ignored.
     */
    public static boolean shouldIgnore(Throwable throwable) {
        Throwable interrupted = findCause(throwable, InterruptedIOException.class);
        return findCause(throwable, InterruptedException.class) != null
                || interrupted != null && !(interrupted instanceof SocketTimeoutException);
    }

    /**
     * The server's host could not be resolved, which is how no network at all shows.
     */
    public static boolean isUnknownHostException(Throwable throwable) {
        return findCause(throwable, UnknownHostException.class) != null;
    }

    private static Throwable findCause(Throwable throwable, Class<? extends Throwable> type) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return t;
            }
        }
        return null;
    }
}
