package com.cybezo.widget.mixedlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a MixedRecyclerView, in the order they are added: each a fragment without a
 * view, found by its tag or created. A section given a group shows only while the section whose
 * tag is that group has items (a title over its list, for example).
 */
public class FragmentMixedManager {
    private final FragmentManager fragmentManager;
    private final FragmentTransaction transaction;
    final List<Entry> entries = new ArrayList<>();

    static class Entry {
        final MixedRecyclerView.Section section;
        final String tag;
        final String group;

        Entry(MixedRecyclerView.Section section, String tag, String group) {
            this.section = section;
            this.tag = tag;
            this.group = group;
        }
    }

    public FragmentMixedManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        transaction = fragmentManager.beginTransaction();
    }

    public void add(Class<? extends Fragment> sectionClass, String tag) {
        add(sectionClass, tag, null, null);
    }

    public void add(Class<? extends Fragment> sectionClass, String tag, Bundle arguments) {
        add(sectionClass, tag, arguments, null);
    }

    public void add(Class<? extends Fragment> sectionClass, String tag, Bundle arguments, String group) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            try {
                fragment = sectionClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException(sectionClass.getName(), e);
            }
            fragment.setArguments(arguments);
            transaction.add(fragment, tag);
        }
        entries.add(new Entry((MixedRecyclerView.Section) fragment, tag, group));
    }

    /**
     * A section held by a plain object (a BaseMixedListDataView).
     */
    public void add(MixedRecyclerView.Section section, String tag) {
        entries.add(new Entry(section, tag, null));
    }

    /**
     * Creates the new sections' fragments now, so that they can load.
     */
    void commit() {
        transaction.commitNowAllowingStateLoss();
    }
}
