/*
 * Builds and drives a custom action bar view inside a host ViewGroup. The constructor inflates the
 * layout, applies the fixed Config colours once, then shows an empty Params. Each later setParams
 * call replaces the whole visible state and rebuilds the action icons from scratch. The current
 * Params is stored, so icon taps and updateActionIcon read it afterwards, and the per-action
 * methods find views through the ActionIconBeen kept in each view's tag. Config flags cap what a
 * Params can turn on: the title click and title icon need goToEnabled, and enabled icons need
 * menuEnabled.
 */
package com.cybezo.base.actionbar;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.actionbar.actions.Action;
import com.cybezo.base.actionbar.actions.ActionButtonContainers;
import com.cybezo.base.actionbar.actions.ActionIconBeen;
import com.cybezo.base.actionbar.listener.OnActionIconClickListener;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own action bar, put into the given area: a back button, a left text button, a title
 * with an optional icon, a right text button and action icons. A page describes what it shows
 * with Params; its Config says what the bar allows: without go-to the title opens no menu,
 * without the menu the action icons are shown disabled.
 */
public class ActionLayoutManager {
    /**
     * Alpha of a disabled button or icon; enabled views get full alpha 1.
     */
    private static final float DISABLED_ALPHA = 0.3f;

    private final Activity activity;
    private final Config config;
    private final View root;
    private final TextView backView;
    private final TextView leftView;
    private final View titleArea;
    private final TextView titleView;
    private final ImageView titleIconView;
    private final TextView rightView;
    private final LinearLayout actionsView;
    /**
     * One icon view per container, in insertion order, which is also their left-to-right order in
     * actionsView; two icons with the same container share one view.
     */
    private final Map<ActionButtonContainers, ImageView> actionViews = new LinkedHashMap<>();
    /**
     * The Params last shown; the icon click listener reads it at tap time, so after setParams a
     * tap reaches the new page's listener.
     */
    private Params params = Params.newBuilder().build();

    public ActionLayoutManager(Activity activity, ViewGroup area) {
        this(activity, area, Config.builder().build());
    }

    /**
     * The config is kept for the bar's lifetime: its colours are applied only here, once, while
     * its flags are read again on every setParams.
     */
    public ActionLayoutManager(Activity activity, ViewGroup area, Config config) {
        this.activity = activity;
        this.config = config;
        // Inflated with attachToRoot false and added explicitly on the next line, so root is the
        // bar itself rather than the area.
        root = LayoutInflater.from(activity).inflate(R.layout.layout_action_bar, area, false);
        area.addView(root);
        backView = (TextView) root.findViewById(R.id.action_back);
        leftView = (TextView) root.findViewById(R.id.action_left_text);
        titleArea = root.findViewById(R.id.action_title_area);
        titleView = (TextView) root.findViewById(R.id.action_title);
        titleIconView = (ImageView) root.findViewById(R.id.action_title_icon);
        rightView = (TextView) root.findViewById(R.id.action_right_text);
        actionsView = (LinearLayout) root.findViewById(R.id.action_icons);
        // A colour resource of 0 means unset, so the layout's own background stays.
        if (config.backgroundColor != 0) {
            root.setBackgroundColor(ContextCompat.getColor(activity, config.backgroundColor));
        }
        // One title colour is applied to all four text views: back, left, title and right.
        if (config.titleColor != 0) {
            int color = ContextCompat.getColor(activity, config.titleColor);
            for (TextView view : new TextView[]{backView, leftView, titleView, rightView}) {
                view.setTextColor(color);
            }
        }
        // Shows the default empty Params, so the bar starts with only a back button carrying the
        // default text and no icons.
        setParams(params);
    }

    /**
     * Shows what the params describe, in place of what the bar showed before.
     */
    public void setParams(final Params params) {
        this.params = params;
        backView.setVisibility(params.backVisible ? View.VISIBLE : View.GONE);
        backView.setText(params.backText != null ? params.backText : activity.getString(R.string.action_back));
        // A backIcon of 0 clears the start drawable; a null listener falls back to onBackPressed,
        // so a visible back button always acts on a tap.
        backView.setCompoundDrawablesWithIntrinsicBounds(params.backIcon, 0, 0, 0);
        backView.setOnClickListener(params.onBackClickListener != null ? params.onBackClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // A null text hides the button, but its listener is still set.
        showText(leftView, params.leftText, params.onLeftClickListener);
        showText(rightView, params.rightText, params.onRightClickListener);
        setRightEnabled(params.rightEnabled);
        titleView.setText(params.title);
        // The title reacts to taps only when all three conditions hold; otherwise its listener is
        // cleared and it is made unclickable, so a listener from earlier params cannot fire.
        boolean goTo = config.goToEnabled && params.titleClickable && params.onTitleClickListener != null;
        titleArea.setOnClickListener(goTo ? params.onTitleClickListener : null);
        titleArea.setClickable(goTo);
        // With go-to disabled, the title icon is hidden whatever the params ask for.
        setTitleIcon(config.goToEnabled ? params.titleIcon : 0);
        // Old icon views are dropped before rebuilding, so the map and the layout hold only this
        // params' icons.
        actionsView.removeAllViews();
        actionViews.clear();
        for (ActionIconBeen icon : params.actionIcons) {
            // An icon whose container already has a view reuses it and overwrites it. For example,
            // icons in the containers of mark, more and mark give two views, and the mark slot
            // shows the third icon in the first position.
            ImageView view = actionViews.get(icon.container);
            if (view == null) {
                view = (ImageView) LayoutInflater.from(activity).inflate(R.layout.action_bar_icon, actionsView, false);
                actionsView.addView(view);
                actionViews.put(icon.container, view);
            }
            showIcon(view, icon);
            // Each icon starts enabled exactly when the Config's menu is; setActionEnabled can
            // later disable it, but never enable it past that.
            setEnabled(view, config.menuEnabled);
        }
    }

    private void showText(TextView view, String text, View.OnClickListener listener) {
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
        view.setText(text);
        view.setOnClickListener(listener);
    }

    private void showIcon(ImageView view, final ActionIconBeen icon) {
        view.setImageResource(icon.drawable);
        view.setContentDescription(icon.tag);
        // The icon kept as the tag lets the click listener and getActionView read the current
        // icon, so after updateActionIcon a tap reports the new one.
        view.setTag(icon);
        // Tints only when a colour is configured; otherwise the drawable's own colours show.
        if (config.iconColor != 0) {
            view.setColorFilter(ContextCompat.getColor(activity, config.iconColor));
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener in the current params, taps do nothing.
                if (params.onActionIconClickListener != null) {
                    params.onActionIconClickListener.onActionIconClick(v, (ActionIconBeen) v.getTag());
                }
            }
        });
    }

    /**
     * Shared by the text buttons and the icons, so every disabled control looks alike.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : DISABLED_ALPHA);
    }

    /**
     * The picture beside the title, such as the arrow of a drop-down; 0 shows none.
     */
    public void setTitleIcon(@DrawableRes int icon) {
        // Public so a page can swap the icon later; the next setParams recomputes it from the
        // params and the config.
        titleIconView.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
        if (icon != 0) {
            titleIconView.setImageResource(icon);
        }
    }

    /**
     * The title with its icon, under which drop-downs and guides show.
     */
    public View getTitleView() {
        return titleArea;
    }

    /**
     * The icon of this action, or null when the bar shows none.
     */
    public View getActionView(Action action) {
        // Compares the action of the icon now in each view, not the container. If another action's
        // icon took a container, looking up the displaced action gives null. The first match in
        // bar order wins.
        for (ImageView view : actionViews.values()) {
            if (((ActionIconBeen) view.getTag()).action == action) {
                return view;
            }
        }
        return null;
    }

    public void setActionVisible(Action action, boolean visible) {
        View view = getActionView(action);
        // Actions with no view in the bar are ignored without error.
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A disabled icon stays in sight, faded, and does not react to taps.
     */
    public void setActionEnabled(Action action, boolean enabled) {
        View view = getActionView(action);
        if (view != null) {
            // With menuEnabled false, every icon stays disabled whatever is asked.
            setEnabled(view, enabled && config.menuEnabled);
        }
    }

    /**
     * Shows this icon in its place, for example the marked star in place of the unmarked one.
     */
    public void updateActionIcon(ActionIconBeen icon) {
        // Edits the stored Params' list in place, and that list belongs to the caller's Params
        // object, so showing the same Params again keeps the new icon. Every entry with the same
        // container is replaced; an icon whose container is absent is neither added nor shown.
        List<ActionIconBeen> icons = params.actionIcons;
        for (int i = 0; i < icons.size(); i++) {
            if (icons.get(i).container == icon.container) {
                icons.set(i, icon);
            }
        }
        ImageView view = actionViews.get(icon.container);
        if (view != null) {
            showIcon(view, icon);
        }
    }

    /**
     * Not reset by setParams, unlike the right button, so the left button's state carries over to
     * the next page.
     */
    public void setLeftEnabled(boolean enabled) {
        setEnabled(leftView, enabled);
    }

    public void setRightEnabled(boolean enabled) {
        setEnabled(rightView, enabled);
    }

    /**
     * While one page of a stack gives way to another: 0 and 100 are the pages at rest, the bar
     * fades out towards the middle.
     */
    public void setTransitionProgress(int progress) {
        // Alpha falls linearly to 0 at the midpoint: 0 gives 1, 25 gives 0.5, 50 gives 0, 75 gives
        // 0.5, and 100 gives 1 again.
        root.setAlpha(Math.abs(50 - progress) / 50f);
    }

    /**
     * What the bar shows for one page. Without setBackVisible(false) the bar has a back button,
     * which goes back unless given another listener.
     */
    public static class Params {
        private String title;
        private boolean backVisible = true;
        /**
         * Null uses the app's default back text string.
         */
        private String backText;
        /**
         * 0 shows no icon on the back button.
         */
        @DrawableRes
        private int backIcon;
        private View.OnClickListener onBackClickListener;
        @DrawableRes
        private int titleIcon;
        private View.OnClickListener onTitleClickListener;
        /**
         * True by default; false blocks the title click even when a listener is set.
         */
        private boolean titleClickable = true;
        private String leftText;
        private View.OnClickListener onLeftClickListener;
        private String rightText;
        private View.OnClickListener onRightClickListener;
        private boolean rightEnabled = true;
        /**
         * Filled by addActionIcon in call order, which becomes the icons' order in the bar.
         */
        private final List<ActionIconBeen> actionIcons = new ArrayList<>();
        private OnActionIconClickListener onActionIconClickListener;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            /**
             * Setters write into this one Params and build returns that same object, so calls made
             * after build still change the built Params, and two builds give the same instance.
             */
            private final Params params = new Params();

            public Builder setTitle(String title) {
                params.title = title;
                return this;
            }

            public Builder setBackVisible(boolean backVisible) {
                params.backVisible = backVisible;
                return this;
            }

            /**
             * The word on the back button, in place of "Back".
             */
            public Builder setBackText(String backText) {
                params.backText = backText;
                return this;
            }

            public Builder setBackIcon(@DrawableRes int backIcon) {
                params.backIcon = backIcon;
                return this;
            }

            public Builder setOnBackClickListener(View.OnClickListener listener) {
                params.onBackClickListener = listener;
                return this;
            }

            public Builder setTitleIcon(@DrawableRes int titleIcon) {
                params.titleIcon = titleIcon;
                return this;
            }

            public Builder setOnTitleClickListener(View.OnClickListener listener) {
                params.onTitleClickListener = listener;
                return this;
            }

            public Builder setTitleClickable(boolean titleClickable) {
                params.titleClickable = titleClickable;
                return this;
            }

            public Builder setLeftText(String leftText) {
                params.leftText = leftText;
                return this;
            }

            public Builder setOnLeftClickListener(View.OnClickListener listener) {
                params.onLeftClickListener = listener;
                return this;
            }

            public Builder setRightText(String rightText) {
                params.rightText = rightText;
                return this;
            }

            public Builder setOnRightClickListener(View.OnClickListener listener) {
                params.onRightClickListener = listener;
                return this;
            }

            public Builder setRightEnabled(boolean rightEnabled) {
                params.rightEnabled = rightEnabled;
                return this;
            }

            public Builder addActionIcon(ActionIconBeen icon) {
                params.actionIcons.add(icon);
                return this;
            }

            public Builder setOnActionIconClickListener(OnActionIconClickListener listener) {
                params.onActionIconClickListener = listener;
                return this;
            }

            public Params build() {
                return params;
            }
        }
    }

    /**
     * What a bar allows and how it looks, fixed when it is made.
     */
    public static class Config {
        private boolean searchEnabled = true;
        private boolean goToEnabled = true;
        private boolean menuEnabled = true;
        /**
         * Colour resources; 0 leaves the layout's own colours.
         */
        @ColorRes
        private int backgroundColor;
        @ColorRes
        private int titleColor;
        @ColorRes
        private int iconColor;

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            /**
             * As with Params, build returns this same instance, so later setter calls change the
             * built Config.
             */
            private final Config config = new Config();

            public Builder setSearchEnabled(boolean searchEnabled) {
                config.searchEnabled = searchEnabled;
                return this;
            }

            /**
             * Whether the title opens its drop-down of places to go to.
             */
            public Builder setGoToEnabled(boolean goToEnabled) {
                config.goToEnabled = goToEnabled;
                return this;
            }

            /**
             * Whether the action icons can be used.
             */
            public Builder setMenuEnabled(boolean menuEnabled) {
                config.menuEnabled = menuEnabled;
                return this;
            }

            public Builder setBackgroundColor(@ColorRes int backgroundColor) {
                config.backgroundColor = backgroundColor;
                return this;
            }

            public Builder setTitleColor(@ColorRes int titleColor) {
                config.titleColor = titleColor;
                return this;
            }

            public Builder setIconColor(@ColorRes int iconColor) {
                config.iconColor = iconColor;
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }
}
