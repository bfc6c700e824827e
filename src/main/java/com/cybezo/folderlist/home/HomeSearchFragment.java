/*
 * Shows a single search row labelled with the search-files string; tapping it opens the search
 * page with a null space location.
 */
package com.cybezo.folderlist.home;

import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.base.framework.BaseMixedListDataFragment;
import com.cybezo.base.framework.BasePageInterface;
import com.cybezo.difflist.ItemClickListener;
import com.cybezo.difflist.ListAdapterDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.zjut.R;

import java.util.List;

public class HomeSearchFragment extends BaseMixedListDataFragment {

    @Override
    protected void registerDelegates(@NonNull List<ListAdapterDelegate> list) {
        SearchElementDelegate elementDelegate = new SearchElementDelegate(getContext());
        list.add(elementDelegate);
        // The listener ignores which element was tapped, since the list holds only one row.
        elementDelegate.setOnItemClickListener(new ItemClickListener<SearchElement>() {
            @Override
            public void onItemClick(View view, SearchElement element, int position) {
                CybezoRedirector.openSearch((BasePageInterface) HomeSearchFragment.this, (SpaceLocation) null);
            }
        });
    }

    @Override
    public Object getItem(int i) {
        // A new element is built on every call; with a count of 1 the only valid position is 0.
        return new SearchElement(getString(R.string.search_files));
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    protected String getPageName() {
        return HomeSearchFragment.class.getSimpleName();
    }
}
