package com.cybezo.folderlist.folderpage.select;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.base.actionbar.ActionLayoutManager;
import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.difflist.adapter.ListDelegationAdapter;
import com.cybezo.ext.utils.SystemHelper;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Select mode of a list: which of its items (those of the given class) are chosen, the action
 * bar while choosing (cancel, the count, select all) and the bar of actions at the bottom of the
 * screen, whose entries the menu view names for the chosen items. The select view hears of every
 * change of mode or choice.
 */
public class MultiSelectPresenter<T> {
    private final BasePageInterface page;
    private final Class<T> itemClass;
    private final ArrayList<T> selectedItems = new ArrayList<>();
    private final List<IMultiSelectView<T>> selectViews = new ArrayList<>();
    private IMultiSelectMenuView<T> menuView;
    private ListDelegationAdapter<?> adapter;
    private LinearLayout menuBar;
    private boolean selectMode;

    public MultiSelectPresenter(BasePageInterface page, Class<T> itemClass) {
        this.page = page;
        this.itemClass = itemClass;
    }

    /**
     * Adds a page that hears of select mode: the list's page, and a page that holds it.
     */
    public void setSelectView(IMultiSelectView<T> selectView) {
        if (!selectViews.contains(selectView)) {
            selectViews.add(selectView);
        }
    }

    public void setMenuView(IMultiSelectMenuView<T> menuView) {
        this.menuView = menuView;
    }

    /**
     * The list whose items are chosen; its rows are redrawn on every change. Items that leave the
     * list leave the selection.
     */
    public void bindAdapter(final ListDelegationAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (selectedItems.retainAll(adapter.getItems())) {
                    onSelectionChanged();
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void enterSelectMode() {
        setSelectMode(true);
    }

    /**
     * Entering or leaving select mode starts with nothing chosen.
     */
    public void setSelectMode(boolean selectMode) {
        if (this.selectMode == selectMode) {
            return;
        }
        this.selectMode = selectMode;
        selectedItems.clear();
        notifyAdapter();
        updateMenuBar();
        for (IMultiSelectView<T> selectView : selectViews) {
            selectView.onSelectModeChanged(selectMode);
        }
    }

    public boolean isSelected(T item) {
        return selectedItems.contains(item);
    }

    public void setSelected(T item, boolean selected) {
        if (selected == selectedItems.contains(item)) {
            return;
        }
        if (selected) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
        onSelectionChanged();
    }

    /**
     * A copy of the chosen items, in the order chosen.
     */
    public ArrayList<T> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    /**
     * Back leaves select mode; true when it did.
     */
    public boolean onBackPressed() {
        if (selectMode) {
            setSelectMode(false);
            return true;
        }
        return false;
    }

    /**
     * Shows the select mode's bar: cancel on the left, the number chosen as title and, where
     * selectAllEnabled, select all (or none, once all are chosen) on the right.
     */
    public void updateActionBar(ActionLayoutManager actionLayoutManager, boolean selectAllEnabled) {
        if (actionLayoutManager == null) {
            return;
        }
        final boolean allSelected = !getSelectableItems().isEmpty() && selectedItems.containsAll(getSelectableItems());
        ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.newBuilder()
                .setBackVisible(false)
                .setTitle(page.getContext().getString(R.string.selected_count, selectedItems.size()))
                .setLeftText(page.getContext().getString(R.string.cancel))
                .setOnLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelectMode(false);
                    }
                });
        if (selectAllEnabled) {
            builder.setRightText(page.getContext().getString(allSelected ? R.string.cancel_select_all : R.string.select_all))
                    .setOnRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedItems.clear();
                            if (!allSelected) {
                                selectedItems.addAll(getSelectableItems());
                            }
                            onSelectionChanged();
                        }
                    });
        }
        actionLayoutManager.setParams(builder.build());
    }

    private List<T> getSelectableItems() {
        List<T> items = new ArrayList<>();
        if (adapter != null) {
            for (Object item : adapter.getItems()) {
                if (itemClass.isInstance(item)) {
                    items.add(itemClass.cast(item));
                }
            }
        }
        return items;
    }

    private void onSelectionChanged() {
        notifyAdapter();
        updateMenuBar();
        for (IMultiSelectView<T> selectView : selectViews) {
            selectView.onSelectionChanged();
        }
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The bottom bar lies over the foot of the page's screen while select mode lasts.
     */
    private void updateMenuBar() {
        if (page.getActivityContext() == null) {
            return;
        }
        ViewGroup content = (ViewGroup) page.getActivityContext().findViewById(android.R.id.content);
        if (menuBar == null) {
            menuBar = new LinearLayout(page.getContext());
            menuBar.setBackgroundResource(R.color.white);
            content.addView(menuBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    SystemHelper.dipToPx(page.getContext(), 56), Gravity.BOTTOM));
        }
        menuBar.removeAllViews();
        MenuItemBean[] items = selectMode && menuView != null ? menuView.getMenuItems(getSelectedItems()) : null;
        menuBar.setVisibility(items != null && items.length > 0 ? View.VISIBLE : View.GONE);
        if (items == null) {
            return;
        }
        for (final MenuItemBean item : items) {
            TextView button = new TextView(page.getContext());
            button.setGravity(Gravity.CENTER);
            item.applyTo(button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuView.onMenuItemClick(item, getSelectedItems());
                }
            });
            menuBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }
}
