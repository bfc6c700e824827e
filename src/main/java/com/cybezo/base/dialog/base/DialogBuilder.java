/*
 * Collects a dialog's settings in a builder and hands the builder itself to an
 * AlertDialogFragment, which turns them into an AlertDialog when the fragment creates its dialog.
 * Because the fragment keeps a reference rather than a copy, changes made to the builder before
 * the dialog is created still take effect. Only the cancelable flag is set on the fragment at
 * build time. The builder is not saved with the fragment's state, so a recreated fragment has
 * none.
 */
package com.cybezo.base.dialog.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

/**
 * Builds a modal dialog: a title, a message, a content view, and up to two buttons that both
 * report to one click listener (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). Shown under a
 * tag, it replaces the dialog already shown under that tag.
 */
public class DialogBuilder {

    /**
     * ERROR is the only type; it adds the system alert icon to the dialog's title.
     */
    public enum ALERT_TYPE {
        ERROR,
    }

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private DialogContent content;
    private ALERT_TYPE alertType;
    /**
     * Both cancel flags start true, so a dialog closes on the back key and on outside taps unless
     * told not to.
     */
    private boolean cancelable = true;
    private boolean cancelOnTouchOutside = true;
    private DialogInterface.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;

    public static DialogBuilder builder() {
        return new DialogBuilder();
    }

    public DialogBuilder title(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder message(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder positiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public DialogBuilder negativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DialogBuilder content(DialogContent content) {
        this.content = content;
        return this;
    }

    public DialogBuilder alertType(ALERT_TYPE alertType) {
        this.alertType = alertType;
        return this;
    }

    public DialogBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder cancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        return this;
    }

    public DialogBuilder clickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public DialogBuilder dismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public DialogFragment build() {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.builder = this;
        // Set on the fragment, not on the dialog: DialogFragment applies it to its dialog and
        // keeps it across recreation.
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /**
     * Closes the dialog shown under the tag, if any.
     */
    public static void dismissDialog(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        // The instanceof check also covers the case of no fragment under the tag, where the lookup
        // gives null; a fragment that is not a dialog fragment is left alone.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static class AlertDialogFragment extends DialogFragment {
        private DialogBuilder builder;

        @Override
        public void show(FragmentManager manager, String tag) {
            // The user did not close the dialog replaced: its dismiss listener does not run.
            Fragment shown = manager.findFragmentByTag(tag);
            if (shown instanceof AlertDialogFragment) {
                ((AlertDialogFragment) shown).builder.dismissListener = null;
            }
            dismissDialog(manager, tag);
            super.show(manager, tag);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A fragment recreated by the system has lost its builder, so it closes itself and
            // returns a plain dialog only because a non-null dialog is required.
            if (builder == null) {
                dismissAllowingStateLoss();
                return super.onCreateDialog(savedInstanceState);
            }
            // A null button text leaves that button out, which is how a dialog gets fewer than two
            // buttons; both buttons call the same listener, and its which argument tells them
            // apart.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(builder.title)
                    .setMessage(builder.message)
                    .setPositiveButton(builder.positiveText, builder.clickListener)
                    .setNegativeButton(builder.negativeText, builder.clickListener);
            if (builder.content != null) {
                dialog.setView(builder.content.getView());
            }
            if (builder.alertType == ALERT_TYPE.ERROR) {
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
            }
            AlertDialog alertDialog = dialog.create();
            // Set on the built dialog, since AlertDialog.Builder has no setting for it.
            alertDialog.setCanceledOnTouchOutside(builder.cancelOnTouchOutside);
            return alertDialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // builder is null in a recreated fragment, and the listener is null on a dialog that
            // was replaced through show.
            if (builder != null && builder.dismissListener != null) {
                builder.dismissListener.onDismiss(dialog);
            }
        }
    }
}
