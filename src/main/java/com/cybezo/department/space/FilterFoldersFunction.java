/*
 * Map step on the folder-item stream that orders items with the fragment's sort, read at the
 * moment each list arrives. A sort changed by the server or the sort menu therefore applies to
 * later emissions, and a null sort passes the list through unchanged.
 */
package com.cybezo.department.space;

import com.cybezo.ext.utils.CollectionUtils;
import com.cybezo.model.item.BaseItem;

import io.reactivex.functions.Function;

import java.util.List;

class FilterFoldersFunction implements Function<List<? extends BaseItem>, List<? extends BaseItem>> {
    final DepartmentSpaceFolderListFragment fragment;

    FilterFoldersFunction(DepartmentSpaceFolderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<? extends BaseItem> apply(List<? extends BaseItem> value) throws Exception {
        return fragment.sort != null ? CollectionUtils.sort(value, fragment.sort) : value;
    }
}
