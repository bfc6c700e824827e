/*
 * addTab builds a TextView for each tab, gives it an equal share of the horizontal row and sends
 * its click to the private select, which selectTab also reaches by tag. select keeps a single
 * selectedTab and moves the views' selected state, so the color state list set in addTab can style
 * the chosen tab. It tells the listener about the old tab before the new one. A click on the tab
 * that is already selected only reports a reselect.
 */
package com.cybezo.widget.tablayout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide tabs; the selected one is highlighted. Each tab carries a tag that names
 * its page.
 */
public class CustomTabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final Object tag;
        private final TextView view;

        Tab(Object tag, TextView view) {
            this.tag = tag;
            this.view = view;
        }

        public Object getTag() {
            return tag;
        }

        public void setText(CharSequence text) {
            view.setText(text);
        }

        public void setVisible(boolean visible) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Null until the first select; after that it is always a tab from tabs.
     */
    private Tab selectedTab;
    private OnTabSelectedListener onTabSelectedListener;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        this.onTabSelectedListener = onTabSelectedListener;
    }

    public Tab addTab(CharSequence title, Object tag) {
        TextView view = new TextView(getContext());
        view.setText(title);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.tab_text));
        final Tab tab = new Tab(tag, view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(tab);
            }
        });
        // Width 0 with weight 1 splits the row evenly among the tabs, whatever their text length;
        // a tab hidden with GONE gives its share to the others.
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tabs.add(tab);
        return tab;
    }

    /**
     * Selects the tab with this tag; an unknown tag changes nothing.
     */
    public void selectTab(Object tag) {
        for (Tab tab : tabs) {
            // Matches by the tab's equals, and every tab with an equal tag is selected in turn, so
            // with duplicate tags the last one ends up selected.
            if (tab.tag.equals(tag)) {
                select(tab);
            }
        }
    }

    private void select(Tab tab) {
        // A reselect changes no state and sends only onTabReselected.
        if (tab == selectedTab) {
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabReselected(tab);
            }
            return;
        }
        Tab previous = selectedTab;
        selectedTab = tab;
        // On the first selection there is no previous tab, so no onTabUnselected is sent.
        if (previous != null) {
            previous.view.setSelected(false);
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabUnselected(previous);
            }
        }
        tab.view.setSelected(true);
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(tab);
        }
    }
}
