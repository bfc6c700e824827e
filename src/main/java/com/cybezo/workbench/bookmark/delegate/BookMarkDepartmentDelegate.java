/*
 * Renders department bookmarks with DepartmentSpaceHolderV2. The holder receives the bookmark, a
 * flag telling whether the current user's space-department status equals 1, and the shared divider
 * after decorateDivider.
 */
package com.cybezo.workbench.bookmark.delegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.department.holder.DepartmentSpaceHolderV2;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.config.SettingProvider;
import com.cybezo.model.user.UserInfo;
import com.cybezo.zjut.R;

public class BookMarkDepartmentDelegate extends BookMarkBaseItemDelegate {
    private UserInfo userInfo;
    private Drawable divider;

    public BookMarkDepartmentDelegate(Context context) {
        super(context);
        // Read once in the constructor, so a status change made later is not seen by this
        // delegate.
        userInfo = SettingProvider.getContact(context);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
    }

    @Override
    protected void bindItemView(@NonNull BookMarkItem bookMarkItem, int i, @NonNull RecyclerView.ViewHolder holder) {
        // Guards the cast, because the content holder comes from createItemView below.
        if (holder instanceof DepartmentSpaceHolderV2) {
            DepartmentSpaceHolderV2 departmentHolder = (DepartmentSpaceHolderV2) holder;
            departmentHolder.bindBookmark(bookMarkItem, userInfo.getSpaceDepartmentStatus() == 1);
            departmentHolder.setDividerDrawable(decorateDivider(bookMarkItem, divider));
        }
    }

    @Override
    public boolean isForViewType(@NonNull Object data) {
        // Selects only department bookmarks.
        return data instanceof BookMarkItem && ((BookMarkItem) data).isType(BookMarkType.department);
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent) {
        return new DepartmentSpaceHolderV2(LayoutInflater.from(getContext()).inflate(R.layout.department_item_v2, parent, false));
    }
}
