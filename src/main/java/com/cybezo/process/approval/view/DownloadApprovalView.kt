/*
 * Shows an approval process's files as a mixed list whose rows come from a presenter that is bound
 * to the repository's file model during construction. The list reads its count and rows from the
 * presenter's display items, and four registered delegates draw approval entries, expand toggles,
 * titles and folders. Clicking an entry opens a folder, previews a file or does nothing when
 * permissions are missing. Refresh and retry ask the presenter to reload, and it answers through
 * onItemsLoaded or onLoadFailed.
 */
package com.cybezo.process.approval.view

import android.content.Context
import android.view.View
import com.cybezo.CybezoRedirector
import com.cybezo.base.framework.BaseActivity
import com.cybezo.base.framework.BaseMixedListDataView
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListAdapterDelegate
import com.cybezo.folderlist.PermissionsManager
import com.cybezo.folderlist.adapters.element.ExpandElement
import com.cybezo.folderlist.adapters.element.ExpandElementDelegate
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.folderselect.SpaceLocation
import com.cybezo.model.filecache.CybezoFileCache
import com.cybezo.model.item.FileItem
import com.cybezo.model.item.FolderItem
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.process.approval.delegate.ApprovalFoldersDelegate
import com.cybezo.process.approval.delegate.ApprovalItemDelegate
import com.cybezo.process.approval.model.ApprovalModelRepository
import com.cybezo.process.approval.model.IApprovalFileModel
import com.cybezo.process.approval.presenter.ApprovalFilePresenter
import java.io.Serializable

public class DownloadApprovalView(private val context: Context, private val modelRepository: ApprovalModelRepository) : BaseMixedListDataView(), IApprovalFileView {
    /**
     * Kotlin runs initializers in textual order, so this must stay above init, where
     * addAdapterDelegates and attachModel use it; the context must also implement
     * BasePageInterface, or construction throws ClassCastException.
     */
    private val presenter = ApprovalFilePresenter(context as BasePageInterface, this)

    init {
        addAdapterDelegates(adapterDelegates)
        presenter.attachModel(modelRepository.fileModel() as IApprovalFileModel)
    }

    override fun getItemCount(): Int {
        return presenter.displayItems().size
    }

    override fun getItem(position: Int): Any? {
        // Indexes the presenter's list directly, so a position past its size throws.
        return presenter.displayItems()[position]
    }

    override fun addAdapterDelegates(adapterDelegates: MutableList<ListAdapterDelegate<*>>) {
        val delegate = ApprovalItemDelegate(context, modelRepository.processInfo())
        delegate.setOnItemClickListener(object : ItemClickListener<ApprovalItem> {
            override fun onItemClick(view: View?, item: ApprovalItem, position: Int) {
                // Entries whose parsed permissions are empty get no action.
                if (PermissionsManager.hasNoPermissions(item.item.parsePermissions())) {
                    //文件无权限无法查看
                } else if (item.item.isFolder()) {
                    var item1 = item.item
                    CybezoRedirector.openFolder(context, SpaceLocation(item1 as FolderItem), modelRepository.processInfo())
                } else {
                    var pictures: ArrayList<FileItem>? = null
                    // When the clicked file is a picture, every picture among the presenter's
                    // approval items is gathered in list order so the preview can page through
                    // them; other files pass null.
                    if (CybezoFileCache.isPictureItem(item.item)) {
                        pictures = ArrayList<FileItem>()
                        for (r in presenter.approvalItems()) {
                            if (CybezoFileCache.isPictureItem(r.item)) {
                                pictures.add(r.item as FileItem)
                            }
                        }
                    }
                    // Requires the context to be a BaseActivity.
                    CybezoRedirector.previewFile(context as BaseActivity, item.item as FileItem, pictures, modelRepository.processInfo())
                }
            }
        })
        adapterDelegates.add(delegate)
        adapterDelegates.add(object : ExpandElementDelegate(context) {
            override fun onExpandClick(view: View?, element: ExpandElement?, position: Int) {
                // The element is force-unwrapped, so a null throws; an expanded element collapses
                // and a collapsed one expands.
                if (element!!.expand) {
                    presenter.collapse()
                } else {
                    presenter.expand()
                }
            }
        })
        adapterDelegates.add(TitleElementDelegate(context))
        adapterDelegates.add(ApprovalFoldersDelegate(context))
    }

    override fun onItemsLoaded(items: List<Serializable>) {
        // The passed items are ignored because rows are always read back from the presenter.
        this.notifyDataChanged(true)
    }

    override fun onRefresh() {
        presenter.reload(modelRepository.processInfo())
    }

    override fun onLoadFailed() {
        // Leaves the current rows untouched.
        this.finishLoading()
    }

    override fun onRetry() {
        // Same reload as a refresh, using the repository's current process info.
        presenter.reload(modelRepository.processInfo())
    }

    companion object {
        private val TAG: String = "DownloadApprovalView"
    }
}
