/*
 * Joins the sections end to end in one adapter: a list position is turned into a section and a
 * position inside it by walking the visible sections in order and subtracting their item counts.
 * setup must run before reload, since both read the manager's entries. It commits the manager's
 * transaction, gives each section this view and gathers every section's delegates into one list
 * whose indexes serve as view types. loadedSections records which sections have reported since the
 * last reload.
 */
package com.cybezo.widget.mixedlist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.cybezo.difflist.AdapterDelegate;
import com.cybezo.difflist.ListAdapterDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One list made of the items of several sections, each a fragment that loads its own items and
 * shows them with its own delegates. reload asks every section to load; the refresh state is
 * REFRESH_STATE_FINISH once all of them have reported.
 */
public class MixedRecyclerView extends RecyclerView {
    /**
     * REFRESHING is sent when a reload starts, FINISH once every entry has reported loaded.
     */
    public static final int REFRESH_STATE_FINISH = 0;
    public static final int REFRESH_STATE_REFRESHING = 1;

    /**
     * A section of the list. It reports to the list it is given: its items changed
     * (notifySectionChanged, notifySectionItemChanged) or it finished loading (onSectionLoaded).
     */
    public interface Section {
        void setMixedRecyclerView(MixedRecyclerView view);

        List<ListAdapterDelegate> getDelegates();

        int getItemCount();

        Object getItem(int position);

        void loadData();
    }

    public interface OnMixedRefreshStateListener {
        void onRefreshStateChanged(int refreshState);
    }

    private final MixedAdapter adapter = new MixedAdapter();
    /**
     * A set, so a section reporting twice in one round counts once.
     */
    private final Set<Section> loadedSections = new HashSet<>();
    private FragmentMixedManager manager;
    private OnMixedRefreshStateListener refreshStateListener;

    public MixedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setMixedRefreshStateListener(OnMixedRefreshStateListener listener) {
        refreshStateListener = listener;
    }

    /**
     * Committing first makes sections that are new fragments join the fragment manager before this
     * view is given to them and their delegates are read.
     */
    public void setup(FragmentMixedManager manager) {
        this.manager = manager;
        manager.commit();
        // Cleared so a second setup does not add the delegates again and shift the view type
        // indexes.
        adapter.delegates.clear();
        for (FragmentMixedManager.Entry entry : manager.entries) {
            entry.section.setMixedRecyclerView(this);
            adapter.delegates.addAll(entry.section.getDelegates());
        }
        adapter.notifyDataSetChanged();
    }

    public void reload() {
        // Cleared before any section loads, so sections that report back inside loadData count in
        // this round.
        loadedSections.clear();
        if (refreshStateListener != null) {
            refreshStateListener.onRefreshStateChanged(REFRESH_STATE_REFRESHING);
        }
        for (FragmentMixedManager.Entry entry : manager.entries) {
            entry.section.loadData();
        }
    }

    /**
     * Redraws the whole list, since a change in one section's count shifts the positions of every
     * later section.
     */
    public void notifySectionChanged(Section section) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the counts of the visible sections before this one: after sections of 3 and 2 items,
     * position 1 becomes list position 6. A section not currently visible is not redrawn.
     */
    public void notifySectionItemChanged(Section section, int position) {
        int start = 0;
        for (FragmentMixedManager.Entry entry : adapter.visibleEntries()) {
            if (entry.section == section) {
                adapter.notifyItemChanged(start + position);
                return;
            }
            start += entry.section.getItemCount();
        }
    }

    /**
     * Redrawn before counting, so a section's items appear while others still load; FINISH is sent
     * when the set's size reaches the number of entries.
     */
    public void onSectionLoaded(Section section) {
        adapter.notifyDataSetChanged();
        loadedSections.add(section);
        if (loadedSections.size() == manager.entries.size() && refreshStateListener != null) {
            refreshStateListener.onRefreshStateChanged(REFRESH_STATE_FINISH);
        }
    }

    private class MixedAdapter extends RecyclerView.Adapter<ViewHolder> {
        final List<AdapterDelegate> delegates = new ArrayList<>();

        /**
         * A grouped entry shows only while the entry tagged with its group has items; without a
         * manager the list is empty.
         */
        List<FragmentMixedManager.Entry> visibleEntries() {
            List<FragmentMixedManager.Entry> visible = new ArrayList<>();
            if (manager == null) {
                return visible;
            }
            for (FragmentMixedManager.Entry entry : manager.entries) {
                if (entry.group == null || hasItems(entry.group)) {
                    visible.add(entry);
                }
            }
            return visible;
        }

        /**
         * Any entry with the tag and items counts; a tag no entry has hides the grouped section.
         */
        private boolean hasItems(String tag) {
            for (FragmentMixedManager.Entry entry : manager.entries) {
                if (entry.tag.equals(tag) && entry.section.getItemCount() > 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            for (FragmentMixedManager.Entry entry : visibleEntries()) {
                count += entry.section.getItemCount();
            }
            return count;
        }

        /**
         * The section shown at this list position; the position becomes the section's own.
         */
        private FragmentMixedManager.Entry entryAt(int[] position) {
            // With visible counts 2, 0 and 4, position 3 becomes 1 after the first, passes the
            // empty one and lands in the third at local position 1; a position past the total
            // throws.
            for (FragmentMixedManager.Entry entry : visibleEntries()) {
                int count = entry.section.getItemCount();
                if (position[0] < count) {
                    return entry;
                }
                position[0] -= count;
            }
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getItemViewType(int position) {
            // A one-element array lets entryAt hand back the section-local position along with the
            // entry.
            int[] local = {position};
            Section section = entryAt(local).section;
            Object item = section.getItem(local[0]);
            // Only the item's own section's delegates are tried, so two sections may show the same
            // item type differently; the view type is that delegate's index in the combined list.
            for (ListAdapterDelegate delegate : section.getDelegates()) {
                if (delegate.isForViewType(item)) {
                    return delegates.indexOf(delegate);
                }
            }
            throw new IllegalStateException("No delegate for " + item + " at position " + position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is an index into delegates, as getItemViewType produced it.
            return delegates.get(viewType).onCreateViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(holder, position, Collections.emptyList());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            int[] local = {position};
            Object item = entryAt(local).section.getItem(local[0]);
            // The delegate is the one chosen for the holder's view type, and it gets the
            // section-local position, not the list position.
            delegates.get(holder.getItemViewType()).bind(item, local[0], holder, payloads);
        }
    }
}
