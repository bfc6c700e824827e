package com.cybezo.base.dialog.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cybezo.ext.utils.SystemHelper;

/**
 * A view that a DialogBuilder dialog shows under its message.
 */
public abstract class DialogContent {
    private final View view;

    protected DialogContent(View view) {
        this.view = view;
    }

    protected View getView() {
        return view;
    }

    /**
     * A plain text as the dialog's body.
     */
    public static class TextTips extends DialogContent {

        public TextTips(Context context) {
            super(new TextView(context));
            int padding = SystemHelper.dipToPx(context, 24);
            getView().setPadding(padding, padding / 2, padding, 0);
        }

        public TextTips text(String text) {
            ((TextView) getView()).setText(text);
            return this;
        }
    }
}
