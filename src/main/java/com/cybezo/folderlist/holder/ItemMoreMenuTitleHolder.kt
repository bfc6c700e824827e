/*
 * Binds a list row's thumbnail, name, description and lock badge, either from a BaseItem or from a
 * ZipInnerItem. Views are looked up once in the constructor, and either bind method may then be
 * called again each time the holder is reused.
 */
package com.cybezo.folderlist.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cybezo.base.baseutils.imagecache.ImageLoaderHelper
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools
import com.cybezo.model.FileType
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.zjut.R

class ItemMoreMenuTitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @ViewBind(id = R.id.album_thumb)
    lateinit var image: ImageView
    @ViewBind(id = R.id.album_name)
    lateinit var name: TextView
    @ViewBind(id = R.id.album_date)
    lateinit var info: TextView
    @ViewBind(id = R.id.lock_tag)
    lateinit var lockTag: ImageView

    /**
     * Runs in the constructor, so the lateinit view fields are set before bindItem or bindZipItem
     * reads them; reading an unset lateinit field throws UninitializedPropertyAccessException.
     */
    init {
        ViewBinder.bind(this, itemView)
    }

    fun bindItem(item: BaseItem?) {
        // A null item returns early and leaves whatever a previous bind put in the reused views.
        if (item == null) return
        val context = itemView.context
        ItemHolderTools.setNameText(context, item, name)
        ItemHolderTools.setDescriptionText(context, item, info)
        // Only file and folder items get a thumbnail here; any other BaseItem keeps the image
        // already shown.
        if (item is FileItem) {
            ItemHolderTools.setThumbIcon(context, item, image)
        } else if (item is FolderItem) {
            ItemHolderTools.setThumbIcon(context, item, image)
        }
        lockTag.visibility = if (item.locked) View.VISIBLE else View.GONE
    }

    fun bindZipItem(item: ZipInnerItem?) {
        if (item == null) return
        name.text = item.name
        info.text = SystemHelper.formatFileSize(item.size)
        // Directories share one folder drawable, and files get an icon for the type mapped from
        // their extension. This path never touches lockTag, so it keeps its last visibility.
        if (item.is_dir) {
            image.setImageResource(R.drawable.vector_type_folder_personal)
        } else {
            image.setImageResource(ImageLoaderHelper.getFileIconRes(FileType.getFileType(item.extension)))
        }
    }

}
