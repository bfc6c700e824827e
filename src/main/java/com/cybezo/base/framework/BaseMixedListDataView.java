package com.cybezo.base.framework;

import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.widget.mixedlist.MixedRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a MixedRecyclerView held by a plain object: subclasses fill adapterDelegates
 * through addAdapterDelegates once they are set up; loading asks onRefresh.
 */
public abstract class BaseMixedListDataView implements MixedRecyclerView.Section {
    protected final List<ListAdapterDelegate> adapterDelegates = new ArrayList<>();
    private MixedRecyclerView mixedRecyclerView;

    protected abstract void addAdapterDelegates(List<ListAdapterDelegate> adapterDelegates);

    @Override
    public void setMixedRecyclerView(MixedRecyclerView view) {
        mixedRecyclerView = view;
    }

    @Override
    public List<ListAdapterDelegate> getDelegates() {
        return adapterDelegates;
    }

    @Override
    public void loadData() {
        onRefresh();
    }

    /**
     * Loads the items again; finishLoading or notifyDataChanged(true) tells the list it ended.
     */
    public void onRefresh() {
        finishLoading();
    }

    /**
     * The items changed; with loaded, the load also ended.
     */
    public void notifyDataChanged(boolean loaded) {
        if (mixedRecyclerView != null) {
            mixedRecyclerView.notifySectionChanged(this);
            if (loaded) {
                mixedRecyclerView.onSectionLoaded(this);
            }
        }
    }

    public void finishLoading() {
        if (mixedRecyclerView != null) {
            mixedRecyclerView.onSectionLoaded(this);
        }
    }
}
