/*
 * Searches the members of one department page by page and lists them. onCreate reads the
 * Department from the "department" argument, and both setupAdapter and the search core's fetchPage
 * dereference that field, so it has to be set before either runs. search forwards the query to the
 * core, whose fetchPage calls the member search API and wraps the returned users and paging
 * numbers in a result. setLoadingState and onPageLoaded then toggle the loading and empty views
 * around each page.
 */
package com.cybezo.department.space;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.cybezo.api.DepartmentApi;
import com.cybezo.department.delegate.DepartmentMemberItemDelegate;
import com.cybezo.model.DataTypes;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.department.Department;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.searchItem.SimpleSearchResult;
import com.cybezo.net.scene.NetEngine;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.ISearchPageInterface;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchBaseFragment;

import java.io.IOException;

public class DepartmentMemberSearchFragment extends SearchBaseFragment implements ISearchPageInterface {

    Department department;

    @Override
    protected void setupAdapter(@NonNull BaseSearchableAdapter mAdapter) {
        Context context = getContext();
        DepartmentMemberItemDelegate delegate = new DepartmentMemberItemDelegate(context, SettingProvider.getContact(context), false, false) {
        };
        delegate.setCurrentUser(department.getDirector());
        mAdapter.addDelegate(delegate);
    }

    @Override
    public void search(String s) {
        searchCore.searchFirstPage(s);
    }

    @Override
    protected boolean isLoadEnabled() {
        return true;
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult fetchPage(String keywords, int pageNum) throws IOException {
                // The request runs synchronously on the core's call; an IOException propagates out
                // of fetchPage to the search core instead of being handled here.
                DataTypes.DepartmentContactsBundle bundle = NetEngine.request(DepartmentApi.searchMembers(department.getId(), keywords, false, pageNum))
                        .execute();
                // The result keeps the keywords with the users, and the server's page count and
                // page number are copied onto it for paging.
                SimpleSearchResult result = new SimpleSearchResult<>(keywords, bundle.users);
                result.setPageCount(bundle.page_count);
                result.setPageNumber(bundle.page_number);
                return result;
            }

            @Override
            protected void onPageLoaded(String queryText, int pageNumber, int pageCount) {
                // The empty state depends on the adapter's total item count, not on this page
                // alone, so an empty later page does not hide earlier results. Loading is always
                // cleared afterwards.
                if (getAdapter().getDataCount() == 0) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                }
                setLoading(false);
            }

            @Override
            protected void setLoadingState(boolean pending, boolean isLoadMore) {
                // Only a non-pending first-page request turns the loading view on; load-more
                // requests never show it, and turning it off is left to onPageLoaded.
                if (!pending && !isLoadMore) {
                    setLoading(true);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        department = (Department) getArguments().getSerializable("department");
    }
}
