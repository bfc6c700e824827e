package com.cybezo.base.baseutils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.cybezo.base.dialog.toast.MessageToast;

/**
 * Rules for text fields.
 */
public class CybezoTextUtils {

    /**
     * Keeps the field to at most maxLength characters; input cut short shows the tip.
     */
    public static void setMaxLength(final EditText editText, int maxLength, final String tip) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    MessageToast.show(editText.getContext(), tip);
                }
                return result;
            }
        }});
    }
}
