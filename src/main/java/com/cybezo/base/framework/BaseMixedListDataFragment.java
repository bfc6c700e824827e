package com.cybezo.base.framework;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.widget.mixedlist.MixedRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a MixedRecyclerView as a page without a view: it loads its own items, shows them
 * with the delegates it registers and tells the list when its items changed or its load ended.
 */
public abstract class BaseMixedListDataFragment extends BaseFragment implements MixedRecyclerView.Section {
    private MixedRecyclerView mixedRecyclerView;
    private List<ListAdapterDelegate> delegates;

    @Override
    public void setMixedRecyclerView(MixedRecyclerView view) {
        mixedRecyclerView = view;
    }

    protected abstract void registerDelegates(List<ListAdapterDelegate> delegates);

    @Override
    public List<ListAdapterDelegate> getDelegates() {
        if (delegates == null) {
            delegates = new ArrayList<>();
            registerDelegates(delegates);
        }
        return delegates;
    }

    /**
     * Loads the section's items; a section with nothing to load is loaded at once.
     */
    @Override
    public void loadData() {
        onLoadFinished(true);
    }

    /**
     * The load ended, whether it brought items or not.
     */
    public void onLoadFinished(boolean success) {
        if (mixedRecyclerView != null) {
            mixedRecyclerView.onSectionLoaded(this);
        }
    }

    /**
     * Redraws the section; callable from any thread.
     */
    public void notifyDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mixedRecyclerView != null) {
                    mixedRecyclerView.notifySectionChanged(BaseMixedListDataFragment.this);
                }
            }
        });
    }

    /**
     * Redraws the item at this position of the section; callable from any thread.
     */
    public void refreshItem(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mixedRecyclerView != null) {
                    mixedRecyclerView.notifySectionItemChanged(BaseMixedListDataFragment.this, position);
                }
            }
        });
    }

    /**
     * The position of an item equal to this one in the section, or -1.
     */
    public int indexOfItem(Object item) {
        for (int i = 0; i < getItemCount(); i++) {
            if (item.equals(getItem(i))) {
                return i;
            }
        }
        return -1;
    }
}
