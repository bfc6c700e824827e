/*
 * Shows offline records in one list: records still in progress, held by OfflineHelper, at the top,
 * and succeeded records, read from NewOfflineRecordService, below a title. onCreate registers
 * offlineListener under getPageName() and onDestroy removes it. Each time the page comes to the
 * front, updatePageData queries in the background, keeps only succeeded records and hands both
 * lists to OfflineAdapter on the UI thread. Listener callbacks then move single records between
 * the two lists or redraw their rows. OfflineAdapter keeps both lists and rebuilds its flat items
 * list after every change that adds or removes a record.
 */
package com.cybezo.transfer.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import com.coredata.core.CoreData
import com.cybezo.base.common.Blankpage
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.base.list.DividerElement
import com.cybezo.base.list.DividerElementDelegate
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.folderlist.folderpage.mvp.IJumpPreviewView
import com.cybezo.folderlist.folderpage.mvp.JumpPreviewPresenter
import com.cybezo.io.offline.OfflineHelper
import com.cybezo.io.offline.SimpleOfflineListener
import com.cybezo.model.coredata.NewOfflineRecordService
import com.cybezo.model.item.FileItem
import com.cybezo.model.sort.Sort
import com.cybezo.model.transfer.NewOfflineRecord
import com.cybezo.model.transfer.OfflineState
import com.cybezo.transfer.delegate.OfflineRecordDelegate
import com.cybezo.transfer.delegate.SucceedOfflineRecordDelegate
import com.cybezo.widget.Utils
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer
import com.cybezo.zjut.R
import lanronia.execute.process.BaseProcessable
import lanronia.execute.process.ProcessParam
import lanronia.execute.TaskBuilder
import java.io.Serializable

/**
 * Implements IJumpPreviewView so that JumpPreviewPresenter can call back here when a preview is
 * opened.
 */
class OfflineFragment : BaseFragment(), IJumpPreviewView {
    @ViewBind(id = R.id.page_content)
    lateinit var pageContainer: PageContainer
    @ViewBind(id = R.id.recycler_view)
    protected lateinit var recyclerView: RecyclerView
    @ViewBind(id = R.id.refresh_layout)
    protected lateinit var refreshLayout: CustomRefreshLayout

    /**
     * Assigned in createContentView. The listener and updatePageData write to it only from
     * UI-thread blocks.
     */
    protected lateinit var adapter: OfflineAdapter
    /**
     * Created in onCreate with this fragment passed as both arguments.
     */
    lateinit private var presenter: JumpPreviewPresenter

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.layout_transport, null)
        // Fills the @ViewBind fields from rootView, so it must run before pageContainer,
        // recyclerView or refreshLayout are used below.
        ViewBinder.bind(this, rootView)
        adapter = OfflineAdapter(context!!)

        val offlineRecordDelegate = OfflineRecordDelegate(context)
        // A tap re-queues the record's fileItem with OfflineHelper only when the record's state
        // counts as failed. Taps on records in any other state do nothing.
        offlineRecordDelegate.setOnItemClickListener(ItemClickListener { _, item: NewOfflineRecord, _ ->
            if (OfflineState.isFailed(item.state)) {
                OfflineHelper.instance.addOffline(item.fileItem)
            }
        })
        val succeedRecordDelegate = SucceedOfflineRecordDelegate(context!!)
        // The swipe action is chosen by its label. On the delete label, the record is removed from
        // the NewOfflineRecord DAO by its index and then dropped from the on-screen succeeded
        // list.
        succeedRecordDelegate.setSwipeMenuClickListener(OnSwipeMenuClickListener { _: View, s: String, data: NewOfflineRecord, _ ->
            if (getString(R.string.delete_record) == s) {
                val dao = CoreData.getInstance().getDao(NewOfflineRecord::class.java)
                dao.deleteByKey(data.index)
                adapter.removeSucceedRecord(data)
            }
        })
        // Opening a succeeded record passes its file id and version key to the presenter.
        succeedRecordDelegate.setOnItemClickListener(ItemClickListener { _, item: NewOfflineRecord, _ ->
            presenter.jumpToPreview(item.fileItem.id, item.fileItem.file_version_key)
        })
        // The delegates cover every element type the adapter puts in items: pending records, the
        // divider, the title and succeeded records.
        adapter.addDelegate(offlineRecordDelegate)
        adapter.addDelegate(DividerElementDelegate(context!!))
        adapter.addDelegate(TitleElementDelegate(context!!))
        adapter.addDelegate(succeedRecordDelegate)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        val animator = recyclerView.itemAnimator
        // Progress callbacks call notifyItemChanged often. A zero change duration makes each
        // redraw happen at once, with no timed change animation.
        animator?.setChangeDuration(0)

        // The container watches the adapter and shows the no_record blank page when the adapter
        // has no items.
        pageContainer.bindAdapter(adapter)
        pageContainer.setEmptyPage(Blankpage.create(activity, R.drawable.vector_blank_default, getString(R.string.no_record)))
        // Pull-to-refresh runs the same reload as coming to the front. postResult later clears the
        // spinner.
        refreshLayout.setOnRefreshListener { updatePageData() }
        return rootView
    }

    /**
     * Each callback passes its work to runOnUiThread, because the adapter and the RecyclerView may
     * only be changed on the UI thread.
     */
    private val offlineListener = object : SimpleOfflineListener() {
        override fun onOfflineAdded(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.addPendingRecord(record)
            }
        }

        // A finished record leaves the pending section and goes to the head of the succeeded
        // section, which matches the newest-first order of a full reload.
        override fun onOfflineFinished(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.removePendingRecord(record)
                adapter.addSucceedRecord(record)
            }
        }

        // A failed record stays in the pending list. Only its row is redrawn, so a tap can retry
        // it.
        override fun onOfflineFailed(record: NewOfflineRecord, e: Exception?) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun onOfflineStarted(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun onOfflinePreviewGenerating(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun onOfflineProgress(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun onOfflineEncrypting(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun onOfflinePaused(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        // A cancelled record is dropped from the pending list and is not added to the succeeded
        // list.
        override fun onOfflineCancelled(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.removePendingRecord(record)
            }
        }

        override fun onOfflineWaitingForNet(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }
    }

    /**
     * Each time the page returns to the front, it shows the loading state, clears the empty state
     * and reloads both lists.
     */
    override fun onPageVisibilityChanged(isFrontStage: Boolean, data: Bundle?) {
        super.onPageVisibilityChanged(isFrontStage, data)
        if (isFrontStage) {
            pageContainer.setIsLoading(true)
            pageContainer.setIsEmpty(false)
            updatePageData()
        }
    }

    override fun onFileItemLoaded(fileItem: FileItem?) {

    }

    override fun getPageName(): String {
        // Serves as the listener key, so addListener and removeListener must both use this same
        // value.
        return OfflineFragment::class.java.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = JumpPreviewPresenter(this, this)
        // The listener stays registered from onCreate until onDestroy, across view re-creation.
        OfflineHelper.instance.addListener(getPageName(), offlineListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineHelper.instance.removeListener(getPageName())
    }

    /**
     * queryRecords runs in the background but posts the adapter update itself. postResult then
     * only ends the refresh and loading states once processing completes.
     */
    protected fun updatePageData() {
        TaskBuilder.getInstance().execute(object : BaseProcessable<List<NewOfflineRecord>>(){
            override fun processInBackground(processParam: ProcessParam?): List<NewOfflineRecord> {
                return queryRecords(processParam)

            }

            override fun onProcessed(processParam: ProcessParam?, any: List<NewOfflineRecord>) {
                postResult(processParam, any as List<NewOfflineRecord>)
            }

            protected fun postResult(processParam: ProcessParam?, results: List<NewOfflineRecord>) {
                runOnUiThread {
                    refreshLayout.isRefreshing = false
                    pageContainer.setIsLoading(false)
                }
            }

            protected fun queryRecords(processParam: ProcessParam?): List<NewOfflineRecord> {
                // A null result from queryAll is treated as an empty list, so the adapter still
                // gets a list to set.
                var list = NewOfflineRecordService.instance().queryAll()
                if (list != null) {
                    // Records that have not succeeded are removed here. Records still in progress
                    // are shown from OfflineHelper's own list instead.
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        if (!OfflineState.isSucceed(item.state)) {
                            iterator.remove()
                        }
                    }
                } else {
                    list = arrayListOf()
                }
                val finalList = list
                // The adapter is filled on the UI thread, while the filtered list is also returned
                // for onProcessed.
                runOnUiThread {
                    val pendingRecords = OfflineHelper.instance.getRecords()
                    pendingRecords.sortWith(sort)
                    adapter.setPendingRecords(pendingRecords)
                    // newest finished first
                    finalList.sortWith(Comparator { p0, p1 -> p1!!.finishedTime.compareTo(p0!!.finishedTime) })
                    adapter.setSucceedRecords(finalList)
                }
                return finalList
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Orders pending records by addedTime: getTime gives addedTime, and compare delegates to
     * compareTime with ascending order.
     */
    private val sort = object : Sort<NewOfflineRecord>() {
        override fun getTime(item: NewOfflineRecord?): Long {
            return getRecordTime(item as NewOfflineRecord)
        }

        protected fun getRecordTime(record: NewOfflineRecord): Long {
            return record.addedTime
        }

        override fun compare(lhs: NewOfflineRecord?, rhs: NewOfflineRecord?): Int {
            return compareRecords(lhs as NewOfflineRecord, rhs as NewOfflineRecord)
        }

        fun compareRecords(lhs: NewOfflineRecord, rhs: NewOfflineRecord): Int {
            return compareTime(lhs, rhs, Sort.Order.asc)
        }
    }

    /**
     * Records are matched by equals in contains, indexOf and remove, so a listener callback's
     * record must compare equal to the one already listed.
     */
    class OfflineAdapter(context: Context) : EmptyableListDelegationAdapter<Serializable>() {
        private val pendingRecords = ArrayList<NewOfflineRecord>()
        /**
         * A 10dp transparent spacer placed after the pending records.
         */
        private val dividerElement = DividerElement(
                Utils.dp2px(context, 10f), ContextCompat.getColor(context, R.color.transparent), ContextCompat.getColor(context, R.color.transparent), false)
        /**
         * The has_completed heading, shown only above a non-empty succeeded section.
         */
        private val titleElement = TitleElement(ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, R.color.color_2),
                context.getString(R.string.has_completed), true, SystemHelper.dipToPx(context, 15f))
        private val succeedRecords = ArrayList<NewOfflineRecord>()

        /**
         * Rebuilds the whole display list in a fixed order: pending records, then the divider if
         * either list has entries, then the title only when something has succeeded, then the
         * succeeded records. With one pending and two succeeded records items holds 5 entries. With
         * both lists empty it holds none, so the adapter is empty.
         */
        private fun refreshDisplayList() {
            items.clear()
            items.addAll(this.pendingRecords)
            if (!pendingRecords.isEmpty() || !succeedRecords.isEmpty()) {
                items.add(dividerElement)
            }
            if (!succeedRecords.isEmpty()) {
                items.add(titleElement)
            }
            items.addAll(succeedRecords)
            notifyDataSetChanged()
        }

        fun addPendingRecord(record: NewOfflineRecord) {
            // A record already pending is not added twice. Only its current row is redrawn.
            if (pendingRecords.contains(record)) {
                notifyItemChanged(items.indexOf(record))
                return
            }
            pendingRecords.add(record)
            refreshDisplayList()
        }

        fun setPendingRecords(records: List<NewOfflineRecord>) {
            pendingRecords.clear()
            pendingRecords.addAll(records)
            refreshDisplayList()
        }

        fun updateRecord(record: NewOfflineRecord) {
            val position = items.indexOf(record)
            if (position >= 0) {
                // Swaps in the new instance so the redrawn row binds the latest fields.
                items.set(position, record)
            }
            notifyItemChanged(position)
        }

        fun setSucceedRecords(records: List<NewOfflineRecord>) {
            succeedRecords.clear()
            succeedRecords.addAll(records)
            refreshDisplayList()
        }

        fun removePendingRecord(record: NewOfflineRecord) {
            pendingRecords.remove(record)
            refreshDisplayList()
        }

        fun addSucceedRecord(record: NewOfflineRecord) {
            // Inserting at index 0 keeps the newest finished record first, without a re-sort.
            succeedRecords.add(0, record)
            refreshDisplayList()
        }

        fun removeSucceedRecord(record: NewOfflineRecord) {
            // The rebuild drops the title, and the divider too if pending is also empty, once the
            // last succeeded record is removed.
            succeedRecords.remove(record)
            refreshDisplayList()
        }
    }
}
