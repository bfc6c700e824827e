/*
 * Builds the rows for an approval's file section: a details title, a type-specific content title,
 * the affected files, an optional expand row, and for copy and move a pair of source and target
 * folders. loadItems fetches the files in the background and rebuilds on the UI thread; expand and
 * collapse toggle the expand row and rebuild; saveState/restoreState carry the files through a
 * Bundle. For copy and move types, setRepository must run before any rebuild, because rebuildItems
 * reads the folders from the repository's info model and the lateinit field throws if it is still
 * unset.
 */
package com.cybezo.process.approval.model

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.cybezo.api.ApprovalApi
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvp.ResultBundle
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.folderlist.adapters.element.ExpandElement
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.model.DataTypes
import com.cybezo.model.item.BaseItem
import com.cybezo.model.process.approval.ApprovalItem
import com.cybezo.net.NetworkException
import com.cybezo.net.scene.NetEngine
import com.cybezo.zjut.R
import java.io.IOException
import java.io.Serializable
import lanronia.execute.TaskBuilder
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam

class ApprovalFileModel(private val context: Context, private val pageInterface: BasePageInterface, private val type:String) : IApprovalFileModel{

    companion object {
        /**
         * The type string picks the content title and whether folder rows are added; it is also
         * part of the saved-state key.
         */
        val typeCopy = "copy"
        val typeMove = "move"
        val typeDownload = "download"
    }

    /**
     * Number of files shown while collapsed before an expand row is needed.
     */
    private val expandLimit = 3

    private lateinit var modelRepository: ApprovalModelRepository

    private val detailTitle  = TitleElement(ContextCompat.getColor(context, R.color.page_background_default),
            ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.approval_details), false, SystemHelper.dipToPx(context,15f))

    private val expandElement = ExpandElement(false, 0)

    private var files = ArrayList<ApprovalItem>()

    private val itemList = ArrayList<Serializable>()

    private val folders = ArrayList<BaseItem>()

    /**
     * Any type other than copy or move falls through to the download title.
     */
    private val contentTitle =
         when (type) {
             typeCopy -> TitleElement(ContextCompat.getColor(context, R.color.white),
                     ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.copy_content), false, SystemHelper.dipToPx(context,15f))
             typeMove -> TitleElement(ContextCompat.getColor(context, R.color.white),
                     ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.move_content), false, SystemHelper.dipToPx(context,15f))
             else -> TitleElement(ContextCompat.getColor(context, R.color.white),
                     ContextCompat.getColor(context, R.color.color_2), context.getString(R.string.download_content), false, SystemHelper.dipToPx(context,15f))
         }


    override fun loadItems(id: Long, callback: ICallback<List<Serializable>>) {
        TaskBuilder.getInstance().execute<ResultBundle<DataTypes.ApprovalFileListResponse>>(object : BaseProcessable<ResultBundle<DataTypes.ApprovalFileListResponse>>() {
            @Throws(IOException::class)
            override fun processInBackground(param: ProcessParam): ResultBundle<DataTypes.ApprovalFileListResponse> {
                val bundle = ResultBundle<DataTypes.ApprovalFileListResponse>()
                try {
                    bundle.setData(NetEngine.request(ApprovalApi.getApprovalFiles(id)).execute())
                } catch (e: NetworkException) {
                    bundle.setException(e)
                }

                return bundle
            }

            override fun onProcessed(param: ProcessParam, result: ResultBundle<DataTypes.ApprovalFileListResponse>) {
                pageInterface.runOnUiThread {
                    val data = result.data
                    if (data != null) {
                        files.clear()
                        files.addAll(data.files)
                        rebuildItems()
                        // The caller gets the live itemList instance, which later expand, collapse
                        // or reload calls rebuild in place.
                        callback.onSuccess(itemList)
                    } else {
                        callback.onFailed(result.exception)
                    }
                }
            }
        })
    }


    fun restoreState(bundle: Bundle?){
        if (bundle !=null){
            // The key includes the type so models of different types can save into one Bundle
            // without overwriting each other.
            val serializable = bundle.getSerializable("files_$type")
            if (serializable !=null){
                files = serializable as ArrayList<ApprovalItem>
                rebuildItems()
            }
        }
    }

    fun setRepository(repository: ApprovalModelRepository){
        modelRepository = repository
    }
    override fun getItems(): List<Serializable> = itemList

    override  fun getApprovalItems() = files

    fun saveState(bundle: Bundle?){
        // Nothing is saved when there are no files, so restoreState then finds no entry and leaves
        // the list as it is.
        if ( !files.isEmpty() && bundle != null)
            bundle.putSerializable( "files_$type", files)
    }

    override fun expand() {
        expandElement.expand = true
        rebuildItems()
    }

    override fun collapse() {
        expandElement.expand = false
        rebuildItems()
    }

    /**
     * Appends to whatever itemList holds, so it relies on rebuildItems clearing the list first; it
     * also sets the expand row's text colour again on each rebuild.
     */
    fun addHeaders(){
        itemList.add(detailTitle)
        itemList.add(contentTitle)
        expandElement.textColor = ContextCompat.getColor(context, R.color.color_4)
    }

    private fun rebuildItems(){
        // Example with five files: expanded gives two titles, all five files, then the expand row
        // with count 5; collapsed gives two titles, the first three files and the expand row with
        // count 5. With three or fewer files the collapsed list has no expand row.
        if (expandElement.expand) {
            itemList.clear()
            addHeaders()
            itemList.addAll(files)
            itemList.add(expandElement)
            expandElement.count = files.size
        } else {
            itemList.clear()
            addHeaders()
            if (files.size <= expandLimit) {
                itemList.addAll(files)
            } else {
                itemList.addAll(files.subList(0, expandLimit))
                itemList.add(expandElement)
                expandElement.count = files.size
            }
        }
        if (type == typeMove || type == typeCopy){
            folders.clear()
            folders.add(modelRepository.getInfoModel().getApprovalInfo().review.behavior_params.source_folder)
            folders.add(modelRepository.getInfoModel().getApprovalInfo().review.behavior_params.target_folder)
            // The folders list itself is added as one row, holding the source folder then the
            // target folder.
            itemList.add(folders)
        }
    }

}
