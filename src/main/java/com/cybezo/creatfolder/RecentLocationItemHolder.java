/*
 * Row holder that shows one SpaceLocation as an icon and a path name. bindLocation picks the icon
 * from the first matching kind of location and then writes the name, resolved with the stored
 * context. A location inside a folder uses its file-type icon; otherwise the space kind decides
 * the icon.
 */
package com.cybezo.creatfolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.zjut.R;

public class RecentLocationItemHolder extends BaseItemHolder {
    public android.widget.ImageView thumb;
    public android.widget.TextView nameView;
    public Context context;
    /**
     * Kept from the last bindLocation call and read back only for its file type.
     */
    private SpaceLocation location;

    public RecentLocationItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        thumb = (ImageView) itemView.findViewById(R.id.selected_album_thumb);
        nameView = (TextView) itemView.findViewById(R.id.selected_name);
    }

    public void bindLocation(SpaceLocation location) {
        this.location = location;
        // Checks run in this order and stop at the first match, so a location inside a folder
        // always gets the file-type icon rather than a space icon. If no case matches, the image
        // is left unchanged, which on a recycled holder is the previous row's icon.
        if (location.isInFolder()) {
            thumb.setImageResource(ImageLoaderHelper.getFileIconRes(this.location.getFileType()));
        } else if (location.isPersionalSpace()) {
            thumb.setImageResource(R.drawable.vector_item_icon_internal_personal);
        } else if (location.isCollabSpace()) {
            thumb.setImageResource(R.drawable.vector_item_icon_internal_cooperation);
        } else if (location.isDepartmentSpace()) {
            thumb.setImageResource(R.drawable.vector_item_icon_internal_department);
        } else if (location.isExternalSpace()) {
            thumb.setImageResource(R.drawable.vector_item_icon_external_enterprise);
        }

        nameView.setText(location.getPathName(context));
    }

}
