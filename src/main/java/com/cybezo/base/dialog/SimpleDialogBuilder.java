package com.cybezo.base.dialog;

import android.support.v4.app.DialogFragment;

import com.cybezo.base.dialog.base.DialogBuilder;

/**
 * A confirm dialog: a message, with a second line under it when there is a sub title, and up to
 * two buttons.
 */
public class SimpleDialogBuilder {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends DialogBuilder {
        private String message;
        private String subTitle;

        @Override
        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder subTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        /**
         * With a sub title the message is the dialog's title and the sub title its body.
         */
        @Override
        public DialogFragment build() {
            if (subTitle != null) {
                title(message);
                super.message(subTitle);
            } else {
                super.message(message);
            }
            return super.build();
        }
    }
}
