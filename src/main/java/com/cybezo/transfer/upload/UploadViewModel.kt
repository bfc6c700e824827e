/*
 * Keeps the list shown on an upload-transfer page: records still uploading, then a divider, a
 * "completed" title and the completed records. DataHolder owns the two record lists and, under its
 * lock, rebuilds the flat displayItems list after each change. The view model publishes that list
 * through items, and single-record status changes through recordUpdates. refresh loads uploading
 * records from UploadHelper and succeeded records from UploadRecordService on a background task,
 * then clears loading. A listener registered with UploadHelper moves records between sections as
 * uploads are added, succeed or are canceled, and it is removed by the same key in onCleared.
 */
package com.cybezo.transfer.upload

import android.content.Context
import android.support.v4.content.ContextCompat
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.base.list.DividerElement
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.folderlist.folderpage.mvp.IJumpPreviewView
import com.cybezo.folderlist.folderpage.mvp.JumpPreviewPresenter
import com.cybezo.io.upload.UploadHelper
import com.cybezo.io.upload.SimpleUploadListener
import com.cybezo.model.coredata.UploadRecordService
import com.cybezo.model.item.FileItem
import com.cybezo.model.sort.UploadFileSort
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.widget.Utils
import com.cybezo.zjut.R
import rxdata.RxData
import lanronia.execute.TaskBuilder
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam
import java.io.Serializable
import java.util.ArrayList
import java.util.Comparator

class UploadViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface), IJumpPreviewView {
    /**
     * Required by IJumpPreviewView but left empty, so a loaded FileItem has no effect on this view
     * model.
     */
    override fun onFileItemLoaded(file: FileItem?) {
    }

    class DataHolder(context: Context) {
        private val uploadingRecords = ArrayList<NewUploadRecord>()
        /**
         * A 10dp transparent gap, added whenever either record list is non-empty.
         */
        private val divider = DividerElement(
            Utils.dp2px(context, 10f),
            ContextCompat.getColor(context, R.color.transparent),
            ContextCompat.getColor(context, R.color.transparent),
            false
        )
        private val completedTitle = TitleElement(
            ContextCompat.getColor(context, R.color.white),
            ContextCompat.getColor(context, R.color.color_2),
            context.getString(R.string.has_completed),
            true,
            SystemHelper.dipToPx(context, 15f)
        )
        private val completedRecords = ArrayList<NewUploadRecord>()

        /**
         * The one list that is handed to items; it is changed in place and always rebuilt from
         * uploadingRecords and completedRecords.
         */
        val displayItems = ArrayList<Serializable>()

        // Uploading records, a divider, the "completed" title and then the completed records
        private fun rebuildItems() {
            displayItems.clear()
            displayItems.addAll(uploadingRecords)
            // With two uploading and no completed records this gives [u1, u2, divider]; with none
            // uploading and three completed it gives [divider, title, c1, c2, c3]; with both lists
            // empty it stays empty.
            if (!uploadingRecords.isEmpty() || !completedRecords.isEmpty()) {
                displayItems.add(divider)
            }
            if (!completedRecords.isEmpty()) {
                displayItems.add(completedTitle)
            }
            displayItems.addAll(completedRecords)
        }

        @Synchronized
        fun addUploading(record: NewUploadRecord) {
            // A record equal to one already present is neither added again nor causes a rebuild.
            if (uploadingRecords.contains(record)) {
                return
            }
            uploadingRecords.add(record)
            rebuildItems()
        }

        @Synchronized
        fun setUploading(newRecords: List<NewUploadRecord>) {
            uploadingRecords.clear()
            uploadingRecords.addAll(newRecords)
            rebuildItems()
        }

        @Synchronized
        fun setCompleted(newRecords: List<NewUploadRecord>) {
            completedRecords.clear()
            completedRecords.addAll(newRecords)
            rebuildItems()
        }

        @Synchronized
        fun replaceRecord(record: NewUploadRecord): Boolean {
            // Only the entry in displayItems is swapped, not the source lists, so the next
            // rebuildItems puts back whatever instance uploadingRecords holds; false means the
            // record is not shown.
            val index = displayItems.indexOf(record)
            return if (index < 0) {
                false
            } else {
                displayItems[index] = record
                true
            }
        }

        @Synchronized
        fun removeUploading(record: NewUploadRecord): Boolean {
            val result = uploadingRecords.remove(record)
            rebuildItems()
            return result
        }

        @Synchronized
        fun addCompleted(record: NewUploadRecord) {
            // Inserting at index 0 keeps the newest-first order that refresh sets.
            completedRecords.add(0, record)
            rebuildItems()
        }

        @Synchronized
        fun removeCompleted(record: NewUploadRecord): Boolean {
            val result = completedRecords.remove(record)
            rebuildItems()
            return result
        }
    }

    /**
     * getContext()!! throws if the page has no context; DataHolder needs one for its colours and
     * strings.
     */
    val dataHolder = DataHolder(getContext()!!)
    /**
     * JvmSuppressWildcards lets Java callers see List<Serializable> instead of a wildcard type.
     */
    val items = RxData<@JvmSuppressWildcards List<Serializable>>()
    val loading = RxData<Boolean>(true)
    /**
     * Carries one record whose state changed inside the existing list, so observers can update a
     * single row instead of the whole list.
     */
    val recordUpdates = RxData<NewUploadRecord>()
    private val uploadListener = object : SimpleUploadListener() {
        override fun onUploadAdded(record: NewUploadRecord) {
            dataHolder.addUploading(record)
            items.setValue(dataHolder.displayItems)
        }

        override fun onUploadFailed(record: NewUploadRecord, e: Exception?) {
            // Status changes emit only for records that are currently displayed.
            if (dataHolder.replaceRecord(record)) {
                recordUpdates.setValue(record)
            }
        }

        override fun onUploadStarted(record: NewUploadRecord) {
            if (dataHolder.replaceRecord(record)) {
                recordUpdates.setValue(record)
            }
        }

        override fun onUploadProgress(record: NewUploadRecord) {
            if (dataHolder.replaceRecord(record)) {
                recordUpdates.setValue(record)
            }
        }

        override fun onUploadSucceed(record: NewUploadRecord) {
            // Success moves the record from the uploading section to the top of the completed
            // section, with a single items emission.
            dataHolder.removeUploading(record)
            dataHolder.addCompleted(record)
            items.setValue(dataHolder.displayItems)
        }

        override fun onUploadWaiting(record: NewUploadRecord) {
            if (dataHolder.replaceRecord(record)) {
                recordUpdates.setValue(record)
            }
        }

        override fun onUploadPaused(record: NewUploadRecord) {
            if (dataHolder.replaceRecord(record)) {
                recordUpdates.setValue(record)
            }
        }

        override fun onUploadCanceled(record: NewUploadRecord) {
            // A canceled record is dropped without being added to the completed section.
            dataHolder.removeUploading(record)
            items.setValue(dataHolder.displayItems)
        }
    }

    /**
     * Properties are initialized in declaration order, so dataHolder, items and loading must be
     * declared above this block for refresh to use them.
     */
    init {
        loading.setValue(true)
        refresh()
    }

    private val jumpPreviewPresenter = JumpPreviewPresenter(pageInterface, this)

    init {
        // The same key is passed to removeUploadListener in onCleared.
        UploadHelper.instance.addUploadListener("UploadViewModel", uploadListener)
    }

    fun openPreview(item: NewUploadRecord) {
        val fileItem = item.fileItem
        // The preview is opened from the file id and version key of the record's fileItem.
        jumpPreviewPresenter.jumpToPreview(fileItem.id, fileItem.file_version_key)
    }

    fun removeRecord(item: NewUploadRecord) {
        // Only the completed section is affected; an equal record in the uploading section stays.
        dataHolder.removeCompleted(item)
        items.setValue(dataHolder.displayItems)
    }

    fun refresh() {
        TaskBuilder.getInstance().execute(object : BaseProcessable<List<NewUploadRecord>>() {
            override fun processInBackground(param: ProcessParam?): List<NewUploadRecord> {
                val uploadingRecords = UploadHelper.instance.getRecords()
                // Uploading records are ordered by UploadFileSort before they reach DataHolder.
                uploadingRecords.sortWith(UploadFileSort())
                dataHolder.setUploading(uploadingRecords)
                // If queryAll returns null, the completed section keeps its previous contents.
                UploadRecordService.instance().queryAll()?.let { allRecords ->
                    ArrayList<NewUploadRecord>().apply {
                        for (record in allRecords) {
                            if (record.isSucceed) {
                                add(record)
                            }
                        }
                        // Newest completed records first
                        sortWith(Comparator { o1, o2 -> o2.addedTime.compareTo(o1.addedTime) })
                        dataHolder.setCompleted(this)
                    }
                }

                // items is given the displayItems list itself, so the in-place changes made by
                // DataHolder reach observers when items.setValue(dataHolder.displayItems) is called.
                items.setValue(dataHolder.displayItems)
                // The returned list is not read by onProcessed, which only clears loading.
                return uploadingRecords
            }

            override fun onProcessed(param: ProcessParam?, result: List<NewUploadRecord>) {
                // Only init sets loading to true, so later refreshes clear it again without first
                // setting it.
                loading.setValue(false)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Unregistering stops upload callbacks from changing this cleared view model's data.
        UploadHelper.instance.removeUploadListener("UploadViewModel")
    }

    companion object
}
