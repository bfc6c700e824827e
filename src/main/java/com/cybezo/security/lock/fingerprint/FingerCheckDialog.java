/*
 * Shows a fingerprint prompt whose text can be set before or after its view exists: setMessage
 * stores the text in a field and onCreateView applies it, so an early call is not lost. The dialog
 * closes only through the cancel button, which runs the registered listener first, or through
 * showSuccess, which puts in the success text and dismisses half a second later.
 */
package com.cybezo.security.lock.fingerprint;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.zjut.R;

/**
 * Asks the user to touch the fingerprint sensor while a read runs; shows what went wrong, or a
 * short success note before it closes. Cancel goes to the listener and closes it.
 */
public class FingerCheckDialog extends DialogFragment {
    private View.OnClickListener cancelClickListener;
    private TextView messageView;
    private String message;

    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside touches do not close it, so every exit goes through the cancel
        // button or showSuccess.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_finger_check, container, false);
        messageView = (TextView) view.findViewById(R.id.finger_message);
        if (message != null) {
            messageView.setText(message);
        }
        view.findViewById(R.id.finger_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(v);
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void showSuccess() {
        setMessage(getString(R.string.finger_auth_success));
        // If the view has not been created yet, the success text is stored but no dismiss is
        // scheduled.
        if (messageView != null) {
            messageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay can outlast the fragment, so the dismiss is skipped once the
                    // fragment is no longer added.
                    if (isAdded()) {
                        dismissAllowingStateLoss();
                    }
                }
            }, 500);
        }
    }
}
