package com.cybezo.base.baseutils;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;

/**
 * Coloured parts of a text: a word in a sentence, the search server's matched keywords, and
 * mentions of the signed-in user.
 */
public class SpannableHelper {
    /**
     * The colour of matched keywords, and of a part given no colour of its own.
     */
    public static final int DEFAULT_HIGHLIGHT = 0xFF2F7BE5;
    private static final String MATCH_START = "<matchedKeywords>";
    private static final String MATCH_END = "</matchedKeywords>";

    /**
     * The text with each occurrence of part in the colour; a null colour is DEFAULT_HIGHLIGHT.
     */
    public static CharSequence highlight(CharSequence text, String part, Integer color) {
        return highlight(text, new String[]{part}, new int[]{color == null ? DEFAULT_HIGHLIGHT : color});
    }

    /**
     * The text with each occurrence of parts[i] in colors[i].
     */
    public static CharSequence highlight(CharSequence text, String[] parts, int[] colors) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableString spannable = SpannableString.valueOf(text);
        String plain = text.toString();
        for (int i = 0; i < parts.length; i++) {
            if (TextUtils.isEmpty(parts[i])) {
                continue;
            }
            for (int start = plain.indexOf(parts[i]); start >= 0; start = plain.indexOf(parts[i], start + parts[i].length())) {
                spannable.setSpan(new ForegroundColorSpan(colors[i]), start, start + parts[i].length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static void setTextWithColoredPart(TextView textView, String text, String part, int color) {
        textView.setText(highlight(text, part, color));
    }

    /**
     * Shows the search server's text, where matched keywords stand between &lt;matchedKeywords&gt;
     * tags, without the tags and with the keywords in DEFAULT_HIGHLIGHT.
     */
    public static void setHighlightText(TextView textView, String text) {
        if (text == null) {
            textView.setText(null);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int index = 0;
        int start;
        while ((start = text.indexOf(MATCH_START, index)) >= 0) {
            int end = text.indexOf(MATCH_END, start + MATCH_START.length());
            if (end < 0) {
                break;
            }
            builder.append(text, index, start);
            int spanStart = builder.length();
            builder.append(text, start + MATCH_START.length(), end);
            builder.setSpan(new ForegroundColorSpan(DEFAULT_HIGHLIGHT), spanStart, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = end + MATCH_END.length();
        }
        builder.append(text, index, text.length());
        textView.setText(builder);
    }

    /**
     * Whether the text mentions the signed-in user as "@name".
     */
    public static boolean mentionsCurrentUser(Context context, String content) {
        UserInfo user = SettingProvider.getContact(context);
        return content != null && user != null && !TextUtils.isEmpty(user.name)
                && content.contains("@" + user.name);
    }
}
