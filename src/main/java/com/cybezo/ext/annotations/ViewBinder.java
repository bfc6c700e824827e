/*
 * Walks the target's class chain by reflection and sets each annotated field to the view found
 * under root. bind(Activity) uses the window's decor view as that root.
 */
package com.cybezo.ext.annotations;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Fills the @ViewBind fields of an activity, fragment or view holder (its own class and its
 * superclasses) with the views of their ids.
 */
public class ViewBinder {

    public static void bind(Activity activity) {
        bind(activity, activity.getWindow().getDecorView());
    }

    public static void bind(Object target, View root) {
        // The walk stops at the first class whose name starts with "android.", so framework
        // superclasses are not scanned.
        for (Class<?> type = target.getClass(); type != null && !type.getName().startsWith("android."); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewBind bind = field.getAnnotation(ViewBind.class);
                if (bind == null) {
                    continue;
                }
                // The field receives whatever findViewById returns, which is null when no view has
                // the id.
                View view = root.findViewById(bind.id());
                if (bind.text() != 0) {
                    ((TextView) view).setText(bind.text());
                }
                // Needed so private fields can be set.
                field.setAccessible(true);
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
