/*
 * A dialog fragment that shows a spinner with a message, or a success or fail mark that goes away
 * by itself. Its builder writes straight into the one fragment it holds, so every build call
 * returns that same instance. Message, type and the outside-touch flag are saved to and restored
 * from the instance state, because the fragment is recreated without its builder; the two
 * listeners are held only in fields. Showing under a tag first closes whatever dialog fragment is
 * under it, so repeated calls swap the message rather than stack dialogs.
 */
package com.cybezo.base.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.dialog.base.DialogBuilder;
import com.cybezo.zjut.R;

/**
 * A modal wait dialog with a message. A success or fail one shows its mark instead of the spinner
 * and closes itself after a moment. Shown under a tag (one of its own by default), it replaces the
 * dialog already shown under that tag.
 */
public class LoadingBuilder extends DialogFragment {
    private static final String TAG = "LoadingBuilder";
    /**
     * How long a success or fail mark stays up before the dialog closes itself, in milliseconds.
     */
    private static final long RESULT_SHOWN_MILLIS = 1500;

    public enum Type {
        loading,
        success,
        fail,
    }

    private String message;
    private Type type = Type.loading;
    private boolean cancelOnTouchOutside = true;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    public static LoadingBuilderBuilder builder() {
        return new LoadingBuilderBuilder();
    }

    /**
     * Looks only at the default tag, so a dialog shown under another tag is not found.
     */
    public static boolean isShown(FragmentManager manager) {
        return manager.findFragmentByTag(TAG) != null;
    }

    public static void dismiss(FragmentManager manager) {
        dismiss(manager, TAG);
    }

    public static void dismiss(FragmentManager manager, String tag) {
        DialogBuilder.dismissDialog(manager, tag);
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The old dialog under the same tag goes first, so the manager never holds two of them
        // under one tag.
        DialogBuilder.dismissDialog(manager, tag);
        super.show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a new one keeps what its builder set.
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
            type = (Type) savedInstanceState.getSerializable("type");
            cancelOnTouchOutside = savedInstanceState.getBoolean("cancelOnTouchOutside", true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
        outState.putSerializable("type", type);
        outState.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applied here because the dialog exists only from this point; the builder just stores the
        // flag.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_loading, container, false);
        ImageView icon = view.findViewById(R.id.loading_icon);
        view.findViewById(R.id.loading_progress).setVisibility(type == Type.loading ? View.VISIBLE : View.GONE);
        icon.setVisibility(type == Type.loading ? View.GONE : View.VISIBLE);
        // The fail picture is also set on a loading dialog, where the icon is hidden anyway.
        icon.setImageResource(type == Type.success ? R.drawable.loading_success : R.drawable.loading_fail);
        ((TextView) view.findViewById(R.id.loading_message)).setText(message);
        if (type != Type.loading) {
            // Only result dialogs close themselves, 1.5 s after their view is made;
            // dismissAllowingStateLoss lets that happen even if the host's state was saved in
            // between.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, RESULT_SHOWN_MILLIS);
        }
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel (back key or outside tap) comes before the dismiss, so a caller that set both
        // listeners hears the cancel first.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public static class LoadingBuilderBuilder {
        private final LoadingBuilder dialog = new LoadingBuilder();

        public LoadingBuilderBuilder message(String message) {
            dialog.message = message;
            return this;
        }

        public LoadingBuilderBuilder type(Type type) {
            dialog.type = type;
            return this;
        }

        public LoadingBuilderBuilder cancelable(boolean cancelable) {
            // Cancelable is kept by DialogFragment itself across recreation, unlike the other
            // settings, which this class saves.
            dialog.setCancelable(cancelable);
            return this;
        }

        public LoadingBuilderBuilder cancelOnTouchOutside(boolean cancelOnTouchOutside) {
            dialog.cancelOnTouchOutside = cancelOnTouchOutside;
            return this;
        }

        public LoadingBuilderBuilder dismissListener(DialogInterface.OnDismissListener dismissListener) {
            dialog.dismissListener = dismissListener;
            return this;
        }

        public LoadingBuilderBuilder onCancelListener(DialogInterface.OnCancelListener cancelListener) {
            dialog.cancelListener = cancelListener;
            return this;
        }

        public LoadingBuilder build() {
            return dialog;
        }
    }
}
