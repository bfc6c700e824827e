/*
 * Shows a single divider row in the mixed home list. The row is either a DividerElement passed in
 * the arguments or a default one whose line is shown unless the arguments ask to hide it.
 */
package com.cybezo.folderlist.home;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.base.list.DividerElement;
import com.cybezo.base.list.DividerElementDelegate;
import com.cybezo.difflist.ListAdapterDelegate;

import java.util.List;

public class HomeDividerFragment extends BaseMixedListDataFragment {
    boolean hideDividerLine = false;

    /**
     * The keys written here must match the ones onCreate reads. A null element makes getItem build
     * a default divider instead.
     */
    public static Bundle createArguments(boolean hideDividerLine, DividerElement dividerElement) {
        final Bundle b = new Bundle();
        b.putBoolean("isDividerLineHide", hideDividerLine);
        b.putSerializable("element", dividerElement);
        return b;
    }

    private DividerElement dividerElement;

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> delegates) {
        delegates.add(new DividerElementDelegate(getContext()));
    }

    @Override
    public Object getItem(int position) {
        // With no stored element, a new DividerElement is created on each call; its flag is the
        // opposite of hideDividerLine.
        return dividerElement == null ? new DividerElement(!hideDividerLine) : dividerElement;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle b = getArguments();
        if (b != null) {
            hideDividerLine = b.getBoolean("isDividerLineHide", false);
            dividerElement = (DividerElement) b.getSerializable("element");
        }

    }
}
