/*
 * Shows an external collaborator, meaning a user or an enterprise, as a name, a folder-count line
 * and an icon. The views are bound by annotation in the constructor. bindBookMarkItem either shows
 * a no-permission state or builds an ExternalCoactor and hands it to bindCoactor. The divider is
 * stored per holder and returned for every position to the list's divider decoration.
 */
package com.cybezo.folderlist.home;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.difflist.ListDividerItemDecoration;
import com.cybezo.ext.annotations.ViewBind;
import com.cybezo.ext.annotations.ViewBinder;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.zjut.R;

public class ExternalCoactorItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    @ViewBind(id = R.id.depart_name)
    private TextView mDepartName;

    @ViewBind(id = R.id.depart_info)
    private TextView mDepartInfo;

    @ViewBind(id = R.id.company_icon)
    private ImageView mCompanyIcon;
    private Drawable divider;

    public ExternalCoactorItemHolderV2(View itemView) {
        super(itemView);
        // Fills the @ViewBind fields from itemView. Any view missing from the inflated layout
        // stays null, which is why each setter below checks for null.
        ViewBinder.bind(this, itemView);
    }

    @Override
    public Drawable getDividerDrawable(int position) {
        // Ignores the position: whatever drawable setDivider last stored is used, and that may be
        // null.
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void bindCoactor(DataTypes.ExternalCoactor externalCoactor) {
        setDepartName(externalCoactor.getName());
        if (mDepartInfo != null) {
            mDepartInfo.setVisibility(View.VISIBLE);
            // A count of zero or less shows the folder_empty text. A positive count is formatted
            // into folder_counts; for example, 5 gives that string with 5 substituted.
            int count = externalCoactor.getFolderCount();
            if (count <= 0) {
                mDepartInfo.setText(R.string.folder_empty);
            } else {
                mDepartInfo.setText(itemView.getResources().getString(R.string.folder_counts, count));
            }
        }
        if (mCompanyIcon != null) {
            // A non-null user field means a person, so the user icon is shown; otherwise the
            // enterprise icon is shown.
            mCompanyIcon.setImageResource(externalCoactor.user != null ? R.drawable.vector_item_icon_external_user :
                    R.drawable.vector_item_icon_external_enterprise);
        }
    }

    public void bindBookMarkItem(BookMarkItem bookMarkItem) {
        // For a forbidden bookmark, only the stored item name is shown. The info line is replaced
        // with a no-permission message, and the icon is chosen from the bookmark type.
        if (bookMarkItem.isForbidden()) {
            setDepartName(bookMarkItem.getItem_name());
            if (mDepartInfo != null) {
                mDepartInfo.setText(R.string.has_no_permission_or_has_been_deleted);
            }
            if (mCompanyIcon != null) {
                if (bookMarkItem.isType(BookMarkType.enterprise)) {
                    mCompanyIcon.setImageResource(R.drawable.vector_item_icon_external_enterprise);
                } else if (bookMarkItem.isType(BookMarkType.user)) {
                    mCompanyIcon.setImageResource(R.drawable.vector_item_icon_external_user);
                }
            }
        } else {
            // An accessible bookmark is turned into an ExternalCoactor from its enterprise and
            // user, so that it renders the same way as a normal collaborator row.
            bindCoactor(new DataTypes.ExternalCoactor(bookMarkItem.getEnterprise(), bookMarkItem.getUser()));
        }
    }

    public void setDepartName(CharSequence name) {
        if (mDepartName != null) {
            mDepartName.setText(name);
        }
    }
}
