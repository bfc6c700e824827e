/*
 * Searches the collaborators of one item by keyword inside a search page. onCreate reads the item
 * and the current collaborator from the arguments. search hands the keyword to the search core;
 * its fetchPage makes a blocking network request and merges accepted and then unaccepted
 * collaborators into one result. onPageLoaded sets the empty state from the adapter's count and
 * clears loading, and tapping a row opens that collaborator's details.
 */
package com.cybezo.folderlist.folderpage.folderdetail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.cybezo.CybezoRedirector;
import com.cybezo.api.FileFolderApi;
import com.cybezo.folderlist.adapters.delegates.CollaberItemDelegate;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.searchItem.SimpleSearchResult;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.CollaberListResponse;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.ISearchPageInterface;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchBaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FolderCollaberSearchFragment extends SearchBaseFragment implements ISearchPageInterface {

    Collaber collaber;
    BaseItem item;
    @Override
    protected void setupAdapter(@NonNull BaseSearchableAdapter adapter) {
        adapter.addDelegate(new CollaberItemDelegate(getContext()) {
            @Override
            public void onItemClick(View v, Collaber collaber, int position) {
                // Passes both the tapped collaborator and the current one; the final flag is true
                // when the tapped collaborator's enterprise id differs from the item owner's.
                CybezoRedirector.gotoCollaberDetail(FolderCollaberSearchFragment.this, collaber, FolderCollaberSearchFragment.this.collaber, item, item.owned_by.getEnterprise_id() != collaber.getEnterprise_id());
            }
        });
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult fetchPage(String keyword, int index) throws IOException {
                CollaberListResponse collaberListResponse = NetEngine.request(FileFolderApi.getCollaberList(item.id, keyword)).execute();
                List<Collaber> collabers = new ArrayList<>();
                // A null response gives an empty result rather than an error.
                if (collaberListResponse != null) {
                    List<Collaber> acceptedList = collaberListResponse.getAccepted_collabs();
                    List<Collaber> unAcceptedList = collaberListResponse.getUnaccepted_collabs();
                    if (acceptedList != null) {
                        // Accepted collaborators come first in the list, followed by unaccepted
                        // ones.
                        collabers.addAll(acceptedList);
                    }
                    if (unAcceptedList != null) {
                        collabers.addAll(unAcceptedList);
                    }
                }
                return new SimpleSearchResult<>(keyword, collabers);
            }

            @Override
            protected void onPageLoaded(String s, int index, int size) {
                // The adapter's total count, not the size argument, decides whether the empty page
                // is shown.
                if (getAdapter().getDataCount() == 0) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                }
                setLoading(false);
            }

            @Override
            protected void setLoadingState(boolean nextPage, boolean firstPage) {
                // The fragment's own loading indicator is turned on only when both flags are
                // false; onPageLoaded turns it off.
                if (nextPage || firstPage) {
                    return;
                }
                FolderCollaberSearchFragment.this.setLoading(true);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = ((BaseItem) getArguments().getSerializable("ItemInfo"));
        // "collaber_current" arrives in the same bundle as "ItemInfo", forwarded by the tab host.
        collaber = (Collaber) getArguments().getSerializable("collaber_current");
    }

    @Override
    public void search(String keyword) {
        searchCore.searchFirstPage(keyword);
    }

    @Override
    protected boolean isLoadEnabled() {
        return false;
    }

}
