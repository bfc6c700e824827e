package com.cybezo.base.common;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.Serializable;

/**
 * One entry of a menu: a bottom sheet row or grid cell, a swipe button or a bar button. Unset
 * looks (colour, gravity, size) keep those of the view that shows the entry. Setters return the
 * entry so that menus can be built in one expression.
 */
public class MenuItemBean implements Serializable {

    public enum MenuType {
        normal, group, check, title, confirm, cancel
    }

    public String text;
    public MenuType type = MenuType.normal;
    public Integer textColor;
    public Integer disabledTextColor;
    public Integer bgColor;
    public Integer gravity;
    public int textSize;
    public int imageResNormal;
    public boolean enable = true;

    public MenuItemBean(String text) {
        this.text = text;
    }

    public MenuItemBean(MenuType type) {
        this.type = type;
    }

    public MenuItemBean setText(String text) {
        this.text = text;
        return this;
    }

    public MenuItemBean setMenuType(MenuType type) {
        this.type = type;
        return this;
    }

    public MenuItemBean setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * The second colour is used while the entry is disabled.
     */
    public MenuItemBean setTextColor(@ColorInt int textColor, @ColorInt int disabledTextColor) {
        this.textColor = textColor;
        this.disabledTextColor = disabledTextColor;
        return this;
    }

    public MenuItemBean setBgColor(@ColorInt int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public MenuItemBean setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * In sp.
     */
    public MenuItemBean setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public MenuItemBean setImageResNormal(@DrawableRes int imageResNormal) {
        this.imageResNormal = imageResNormal;
        return this;
    }

    public MenuItemBean setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * Shows the entry's text in the view, with its colour, background, gravity and size where
     * set. A disabled entry shows as disabled (in its disabled colour where it has one) but its
     * row stays clickable, so that its handler can tell the user why it cannot run.
     */
    public void applyTo(TextView view) {
        view.setText(text);
        view.setEnabled(enable);
        Integer color = enable || disabledTextColor == null ? textColor : disabledTextColor;
        if (color != null) {
            view.setTextColor(color);
        }
        if (bgColor != null) {
            view.setBackgroundColor(bgColor);
        }
        if (gravity != null) {
            view.setGravity(gravity);
        }
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
}
