/*
 * Shows a menu as a sheet pinned to the bottom of the screen, built from a ViewHolderBinder that
 * must be set before the dialog is created. onCreate closes a dialog that has no binder.
 * onCreateView inflates the sheet layout, lets the binder fill the fixed rows, the header and the
 * row list, then wires the confirm and cancel rows. onStart stretches the window to full width,
 * lets it wrap its content and pins it to the bottom. The listeners are read only when a tap
 * happens, so they may be set or replaced any time before that.
 */
package com.cybezo.base.dialog.bottomsliding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cybezo.base.common.MenuItemBean;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGridItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuGroupItemDelegate;
import com.cybezo.base.dialog.bottomsliding.adapter.MenuNormalItemDelegate;
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.base.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.zjut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu sheet at the bottom of the screen: an optional title, an optional header view, the menu
 * rows, an optional confirm row and a cancel row. Its binder says what it holds. Tapping a row or
 * the confirm row closes the sheet and reports the tap; the cancel row and a tap outside only
 * close it.
 */
public class BottomSlidingNewDialog extends OptionDialog {
    /**
     * Everything the sheet shows comes from here. It is null in a dialog the fragment manager
     * re-created, and such a dialog closes in onCreate.
     */
    private ViewHolderBinder binder;
    /**
     * May stay null; a row tap then only closes the sheet.
     */
    private MenuItemClickListener menuItemClickListener;
    /**
     * May stay null; a confirm tap then only closes the sheet.
     */
    private OnConfirmClickedListener onConfirmClickedListener;

    /**
     * For the fragment manager, which re-creates a shown dialog with its page; such a dialog has
     * lost its binder and closes.
     */
    public BottomSlidingNewDialog() {
    }

    /**
     * The context is not kept: the sheet uses its host's once shown.
     */
    public BottomSlidingNewDialog(Context context) {
    }

    /**
     * Read in onCreate and onCreateView, so it must be set before the dialog is shown. Returns
     * this so the binder can be set in the same expression as the constructor.
     */
    public BottomSlidingNewDialog setViewHolderBinder(ViewHolderBinder binder) {
        this.binder = binder;
        return this;
    }

    public void setOnMenuItemClickListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public void setOnConfirmClickedListener(OnConfirmClickedListener onConfirmClickedListener) {
        this.onConfirmClickedListener = onConfirmClickedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no binder there is nothing to draw, so the dialog closes as soon as it is created.
        if (binder == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bottom_sliding_dialog, container, false);
        // If a view is still asked for without a binder, the bare layout is returned, and nothing
        // below touches the missing binder.
        if (binder == null) {
            return root;
        }
        // Serves both group title rows and normal rows, since initAdapter gives the same listener
        // to both delegates.
        binder.bindViews(root, new ItemClickListener<MenuItemBean>() {
            @Override
            public void onItemClick(View view, MenuItemBean item, int position) {
                // The sheet is dismissed before the listener runs, so the listener acts with the
                // sheet already closing.
                dismiss();
                if (menuItemClickListener != null) {
                    menuItemClickListener.onMenuItemClick(item, view, position);
                }
            }
        });
        // Wired even when the binder has no confirm item; bindItem then sets the row to GONE, so
        // it cannot be tapped.
        root.findViewById(R.id.menu_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onConfirmClickedListener != null) {
                    onConfirmClickedListener.onConfirmClicked(v);
                }
            }
        });
        root.findViewById(R.id.menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the dialog's cancel path rather than dismiss, so a cancel ends the
                // same way as a tap outside, and no menu listener hears of it.
                getDialog().cancel();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These settings are made each time the sheet starts. The transparent background lets only
        // the sheet layout's own drawing show.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and only as tall as the content. A taller body is capped by limitHeight, not
        // here.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * What a sheet holds and how its rows are drawn. Subclasses may add a header, lay the rows out
     * otherwise (a grid) or show them with other delegates.
     */
    public static class ViewHolderBinder {
        private final Context context;
        /**
         * Rows in the order they are shown. Protected, so subclasses can fill or read it, and it
         * is handed to the adapter in initAdapter.
         */
        protected List<MenuItemBean> menuItemList = new ArrayList<>();
        /**
         * A null title, confirm or cancel item hides its row (see bindItem).
         */
        private MenuItemBean titleItem;
        private MenuItemBean confirmItem;
        private MenuItemBean cancelItem;
        /**
         * Zero or below means no limit, since bindViews calls limitHeight only for a positive
         * value.
         */
        private int maxHeight;
        /**
         * Dividers are on by default, and 1 pixel high.
         */
        private boolean dividerEnabled = true;
        private int dividerHeight = 1;
        /**
         * Read when the views are bound. It chooses both the layout manager and the row delegate,
         * so set it before the sheet is shown.
         */
        private boolean gridStyle;

        public ViewHolderBinder(Context context) {
            this.context = context;
        }

        public void addMenuItems(List<MenuItemBean> items) {
            // Appends after the rows already added.
            menuItemList.addAll(items);
        }

        /**
         * A group title row followed by its rows.
         */
        public void addGroup(MenuItemBean group, List<MenuItemBean> items) {
            // The group item is drawn as a title only if its type is group; otherwise
            // MenuNormalItemDelegate takes it as a plain row.
            menuItemList.add(group);
            menuItemList.addAll(items);
        }

        public void setTitleItem(MenuItemBean titleItem) {
            this.titleItem = titleItem;
        }

        public void setConfirmItem(MenuItemBean confirmItem) {
            this.confirmItem = confirmItem;
        }

        public void setCancelItem(MenuItemBean cancelItem) {
            this.cancelItem = cancelItem;
        }

        /**
         * In pixels: the title, header and rows together grow no taller, the rows scroll.
         */
        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public ViewHolderBinder setDividerEnabled(boolean dividerEnabled) {
            this.dividerEnabled = dividerEnabled;
            return this;
        }

        /**
         * In pixels.
         */
        public ViewHolderBinder setDividerHeight(int dividerHeight) {
            this.dividerHeight = dividerHeight;
            return this;
        }

        /**
         * Rows as cells of a four-column grid.
         */
        public ViewHolderBinder setGridStyle(boolean gridStyle) {
            this.gridStyle = gridStyle;
            return this;
        }

        /**
         * Does nothing here, so the header container stays as the layout leaves it. A subclass may
         * put views into headerContainer; contentView is the whole sheet.
         */
        protected void initHeader(FrameLayout headerContainer, ViewGroup contentView) {
        }

        protected void initRecyclerView(RecyclerView recyclerView) {
            // In grid style each row is one cell of a four-column GridLayoutManager, so five items
            // fill one line of four and one cell of the next.
            recyclerView.setLayoutManager(gridStyle ? new GridLayoutManager(context, 4) : new LinearLayoutManager(context));
        }

        protected void initAdapter(MenuItemAdapter adapter, ItemClickListener<MenuItemBean> listener) {
            // Both delegates get the same listener. Group titles and rows are told apart by
            // isForViewType, so each entry matches exactly one of them.
            MenuGroupItemDelegate groupDelegate = new MenuGroupItemDelegate(context);
            groupDelegate.setOnItemClickListener(listener);
            // MenuGridItemDelegate extends MenuNormalItemDelegate, so the grid cell accepts the
            // same entries and differs only in its layout.
            MenuNormalItemDelegate itemDelegate = gridStyle ? new MenuGridItemDelegate(context) : new MenuNormalItemDelegate(context);
            itemDelegate.setOnItemClickListener(listener);
            adapter.addDelegate(groupDelegate);
            adapter.addDelegate(itemDelegate);
            adapter.setItems(menuItemList);
        }

        /**
         * The fixed rows and the header come first. The layout manager is set before the adapter,
         * and the height limit is added last, after the list has its adapter.
         */
        private void bindViews(View root, ItemClickListener<MenuItemBean> listener) {
            bindItem((TextView) root.findViewById(R.id.menu_title), titleItem);
            bindItem((TextView) root.findViewById(R.id.menu_confirm), confirmItem);
            bindItem((TextView) root.findViewById(R.id.menu_cancel), cancelItem);
            initHeader((FrameLayout) root.findViewById(R.id.menu_header), (ViewGroup) root);
            RecyclerView list = (RecyclerView) root.findViewById(R.id.menu_list);
            initRecyclerView(list);
            MenuItemAdapter adapter = new MenuItemAdapter();
            initAdapter(adapter, listener);
            // Both conditions are needed: a height of 0 turns dividers off even when they are
            // enabled. With a height of 2, a 2-pixel band in list_divider is drawn between the
            // rows.
            if (dividerEnabled && dividerHeight > 0) {
                GradientDrawable divider = new GradientDrawable();
                divider.setColor(ContextCompat.getColor(context, R.color.list_divider));
                // Only the height matters here; the decoration stretches the drawable across the
                // width of the row.
                divider.setSize(0, dividerHeight);
                DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                decoration.setDrawable(divider);
                list.addItemDecoration(decoration);
            }
            list.setAdapter(adapter);
            if (maxHeight > 0) {
                limitHeight(root.findViewById(R.id.menu_body));
            }
        }

        private void bindItem(TextView view, MenuItemBean item) {
            // GONE rather than INVISIBLE, so a missing row takes no space and cannot be tapped.
            view.setVisibility(item == null ? View.GONE : View.VISIBLE);
            if (item != null) {
                item.applyTo(view);
            }
        }

        /**
         * The body's height is known only after layout, so the check waits for the first global
         * layout pass and removes itself at once, so it runs a single time.
         */
        private void limitHeight(final View body) {
            body.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    body.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // For example, with a 900-pixel body and a maxHeight of 600, the body is set
                    // to 600 pixels and the list inside it scrolls. A body of 400 pixels is left
                    // to wrap its content.
                    if (body.getHeight() > maxHeight) {
                        ViewGroup.LayoutParams params = body.getLayoutParams();
                        params.height = maxHeight;
                        body.setLayoutParams(params);
                    }
                }
            });
        }
    }
}
