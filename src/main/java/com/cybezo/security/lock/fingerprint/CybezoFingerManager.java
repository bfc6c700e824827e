package com.cybezo.security.lock.fingerprint;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

/**
 * Reads a fingerprint through the platform's fingerprint service (by way of its support-library
 * wrapper) and reports each attempt to the callback: a match, a failed read with the count of
 * failed reads so far, an error (the sensor locked after too many, a cancel) or a hint.
 */
public class CybezoFingerManager {
    /**
     * The platform's error code when too many reads failed and the sensor is locked for a while.
     */
    public static final ErrorCode TOO_MANY_ATTEMPTS_ERROR = new ErrorCode(7);

    public static class ErrorCode {
        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public interface CybezoFingerCallback {
        void onAuthSucceeded();

        void onAuthFailed(int count);

        void onAuthError(int errorCode, CharSequence message);

        void onAuthHelp(CharSequence help);

        /**
         * Listening starts again after a failed read or an error.
         */
        void onRetry();
    }

    private final FingerprintManagerCompat fingerprintManager;
    private final CybezoFingerCallback callback;
    private CancellationSignal cancellationSignal;
    private int failedCount;

    public CybezoFingerManager(Context context, CybezoFingerCallback callback) {
        this.fingerprintManager = FingerprintManagerCompat.from(context);
        this.callback = callback;
    }

    /**
     * The device has a sensor and a fingerprint enrolled.
     */
    public boolean isFingerprintAvailable() {
        return fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening() {
        if (!isFingerprintAvailable()) {
            return;
        }
        stopListening();
        if (failedCount > 0) {
            callback.onRetry();
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        fingerprintManager.authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                failedCount = 0;
                callback.onAuthSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                failedCount++;
                callback.onAuthFailed(failedCount);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // A cancel that stopListening asked for is no error of the user's.
                if (!signal.isCanceled()) {
                    failedCount++;
                    callback.onAuthError(errMsgId, errString);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                callback.onAuthHelp(helpString);
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
