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

class OfflineFragment : BaseFragment(), IJumpPreviewView {
    @ViewBind(a = R.id.page_content)
    lateinit var pageContainer: PageContainer
    @ViewBind(a = R.id.recycler_view)
    protected lateinit var recyclerView: RecyclerView
    @ViewBind(a = R.id.refresh_layout)
    protected lateinit var refreshLayout: CustomRefreshLayout

    protected lateinit var adapter: OfflineAdapter
    lateinit private var presenter: JumpPreviewPresenter

    override fun a(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.layout_transport, null)
        ViewBinder.a(this, rootView)
        adapter = OfflineAdapter(context!!)

        val offlineRecordDelegate = OfflineRecordDelegate(context)
        offlineRecordDelegate.d(ItemClickListener { _, item: NewOfflineRecord, _ ->
            if (OfflineState.isFailed(item.state)) {
                OfflineHelper.a.a(item.fileItem)
            }
        })
        val succeedRecordDelegate = SucceedOfflineRecordDelegate(context!!)
        succeedRecordDelegate.a(OnSwipeMenuClickListener { _: View, s: String, data: NewOfflineRecord, _ ->
            if (getString(R.string.delete_record) == s) {
                val dao = CoreData.a().b(NewOfflineRecord::class.java)
                // The stored row is deleted by its index before the record leaves the displayed
                // list.
                dao.deleteByKey(data.index)
                adapter.removeSucceedRecord(data)
            }
        })
        succeedRecordDelegate.d(ItemClickListener { _, item: NewOfflineRecord, _ ->
            presenter.a(item.fileItem.id, item.fileItem.file_version_key)
        })
        adapter.a(offlineRecordDelegate)
        adapter.a(DividerElementDelegate(context!!))
        adapter.a(TitleElementDelegate(context!!))
        adapter.a(succeedRecordDelegate)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        val animator = recyclerView.itemAnimator
        // Change animations are off so that frequent notifyItemChanged calls for state updates
        // redraw the row in place without a cross-fade.
        animator.setChangeDuration(0)

        pageContainer.a(adapter)
        pageContainer.setEmptyPage(Blankpage.a(activity, R.drawable.vector_blank_default, getString(R.string.no_record)))
        refreshLayout.setOnRefreshListener { updatePageData() }
        return rootView
    }

    /**
     * Every adapter change is posted to the UI thread, because the adapter's lists back the
     * RecyclerView directly.
     */
    private val offlineListener = object : SimpleOfflineListener() {
        override fun a(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.addPendingRecord(record)
            }
        }

        // A finished record moves from the pending section to the top of the succeeded section.
        override fun b(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.removePendingRecord(record)
                adapter.addSucceedRecord(record)
            }
        }

        override fun a(record: NewOfflineRecord, e: Exception) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun d(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun e(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun f(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun g(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun h(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }

        override fun c(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.removePendingRecord(record)
            }
        }

        override fun i(record: NewOfflineRecord) {
            runOnUiThread {
                adapter.updateRecord(record)
            }
        }
    }

    override fun a(isFrontStage: Boolean, data: Bundle?) {
        super.a(isFrontStage, data)
        // Each return to the foreground reloads both sections from scratch, showing the loading
        // state until postResult clears it.
        if (isFrontStage) {
            pageContainer.setIsLoading(true)
            pageContainer.setIsEmpty(false)
            updatePageData()
        }
    }

    override fun a(fileItem: FileItem) {

    }

    override fun e(): String {
        return OfflineFragment::class.java.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = JumpPreviewPresenter(this, this)
        // The listener is registered under the key returned by e(), and onDestroy removes it with
        // the same key.
        OfflineHelper.a.a(e(), offlineListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineHelper.a.a(e())
    }

    protected fun updatePageData() {
        TaskBuilder.a().a(object : BaseProcessable(){
            override fun a(processParam: ProcessParam?): Any? {
                return queryRecords(processParam)

            }

            override fun a(processParam: ProcessParam?, any: Any?) {
                postResult(processParam, any as List<NewOfflineRecord>)
            }

            protected fun postResult(processParam: ProcessParam?, results: List<NewOfflineRecord>) {
                runOnUiThread {
                    refreshLayout.e()
                    pageContainer.setIsLoading(false)
                }
            }

            protected fun queryRecords(processParam: ProcessParam?): List<NewOfflineRecord> {
                // Only succeeded records are kept from storage, and a null result counts as an
                // empty list. Pending records come from OfflineHelper instead.
                var list = NewOfflineRecordService.instance().queryAll()
                if (list != null) {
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
                // The adapter is filled here on the UI thread, and postResult only ends the
                // refresh and loading states. Succeeded records finished at times 100, 300 and 200
                // are shown as 300, 200, 100.
                runOnUiThread {
                    val pendingRecords = OfflineHelper.a.c()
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
     * Orders pending records by addedTime ascending, so the oldest is first.
     */
    private val sort = object : Sort() {
        override fun getTime(item: Any?): Long {
            return getRecordTime(item as NewOfflineRecord)
        }

        protected fun getRecordTime(record: NewOfflineRecord): Long {
            return record.addedTime
        }

        override fun compare(lhs: Any?, rhs: Any?): Int {
            return compareRecords(lhs as NewOfflineRecord, rhs as NewOfflineRecord)
        }

        fun compareRecords(lhs: NewOfflineRecord, rhs: NewOfflineRecord): Int {
            return compareTime(lhs, rhs, Sort.Order.asc)
        }
    }

    class OfflineAdapter(context: Context) : EmptyableListDelegationAdapter<Serializable>() {
        private val pendingRecords = ArrayList<NewOfflineRecord>()
        /**
         * Transparent spacer that separates the pending section from the succeeded section.
         */
        private val dividerElement = DividerElement(
                Utils.a(context, 10f), ContextCompat.getColor(context, R.color.transparent), ContextCompat.getColor(context, R.color.transparent), false)
        private val titleElement = TitleElement(ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, R.color.color_2),
                context.getString(R.string.has_completed), true, SystemHelper.a(context, 15f))
        private val succeedRecords = ArrayList<NewOfflineRecord>()

        /**
         * Rebuilds the whole display list in a fixed order: pending records, then the divider if
         * either list has entries, then the title only when something has succeeded, then the
         * succeeded records. With one pending and two succeeded records g holds 5 entries. With
         * both lists empty it holds none, so the adapter is empty.
         */
        private fun refreshDisplayList() {
            g.clear()
            g.addAll(this.pendingRecords)
            if (!pendingRecords.isEmpty() || !succeedRecords.isEmpty()) {
                g.add(dividerElement)
            }
            if (!succeedRecords.isEmpty()) {
                g.add(titleElement)
            }
            g.addAll(succeedRecords)
            notifyDataSetChanged()
        }

        fun addPendingRecord(record: NewOfflineRecord) {
            // A record that is already pending (matched by equals) is not added twice. Only its
            // current row is redrawn.
            if (pendingRecords.contains(record)) {
                notifyItemChanged(g.indexOf(record))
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
            // Finds the row by equals and swaps in the new instance, so the row binds its latest
            // state without a full rebuild.
            val position = g.indexOf(record)
            if (position >= 0) {
                g.set(position, record)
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
            // Inserting at the front keeps the newest-finished-first order that queryRecords sets
            // up.
            succeedRecords.add(0, record)
            refreshDisplayList()
        }

        fun removeSucceedRecord(record: NewOfflineRecord) {
            succeedRecords.remove(record)
            refreshDisplayList()
        }
    }
}
