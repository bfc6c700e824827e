/*
 * Walks the format string one specifier at a time, copying the literal text between specifiers and
 * formatting each argument with String.format in the default locale. A Spanned argument under a
 * bare %s is appended as it is, keeping its spans.
 */
package com.cybezo.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String.format that keeps the spans (colours, styles) of the arguments given as %s.
 */
public class SpanFormatter {
    /**
     * Groups: 1 explicit index such as "2$", 2 flags, 3 width, 4 precision, 5 date prefix, 6
     * conversion.
     */
    private static final Pattern SPECIFIER = Pattern.compile("%(\\d+\\$)?([-#+ 0,(<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");

    public static CharSequence format(String format, Object... args) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher matcher = SPECIFIER.matcher(format);
        int end = 0;
        int nextArgument = 0;
        while (matcher.find()) {
            out.append(format, end, matcher.start());
            end = matcher.end();
            String conversion = matcher.group(6);
            // %% and %n take no argument and leave the argument counter alone.
            if ("%".equals(conversion) || "n".equals(conversion)) {
                out.append(String.format(Locale.getDefault(), matcher.group()));
                continue;
            }
            String index = matcher.group(1);
            // "2$" gives args[1]; unindexed specifiers count up from 0 on their own.
            Object argument = args[index == null ? nextArgument++ : Integer.parseInt(index.substring(0, index.length() - 1)) - 1];
            String specifier = index == null ? matcher.group() : "%" + matcher.group().substring(1 + index.length());
            // Any flag, width or precision makes the specifier longer than 2, so the argument is
            // formatted as plain text and loses its spans.
            if (argument instanceof Spanned && "s".equals(conversion) && specifier.length() == 2) {
                out.append((Spanned) argument);
            } else {
                out.append(String.format(Locale.getDefault(), specifier, argument));
            }
        }
        out.append(format, end, format.length());
        return out;
    }
}
