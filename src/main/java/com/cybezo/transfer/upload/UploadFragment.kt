/*
 * Shows upload records in a pull-to-refresh list driven by UploadViewModel. onCreate obtains the
 * view model, and when the content view is inflated, bindView wires adapter delegates for record
 * rows, dividers and titles, then subscribes to three view model streams. Whole lists replace the
 * adapter contents, single-record updates patch one row, and the loading flag switches between the
 * list and the loading page. User actions go back to the view model: pull-to-refresh, deleting a
 * succeeded record, or opening its preview. bindView reads viewModel, so it relies on onCreate
 * having assigned it first.
 */
package com.cybezo.transfer.upload

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.coredata.core.CoreData
import com.cybezo.base.common.Blankpage
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.base.list.DividerElementDelegate
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.io.upload.UploadHelper
import com.cybezo.model.transfer.NewUploadRecord
import com.cybezo.transfer.delegate.SucceedUploadRecordDelegate
import com.cybezo.transfer.delegate.UploadRecordDelegate
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer
import com.cybezo.zjut.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.Serializable

class UploadFragment : BaseFragment() {
    @ViewBind(id = R.id.page_content)
    lateinit var pageContainer: PageContainer

    @ViewBind(id = R.id.recycler_view)
    lateinit var recyclerView: RecyclerView

    @ViewBind(id = R.id.refresh_layout)
    lateinit var refreshLayout: CustomRefreshLayout

    val adapter = EmptyableListDelegationAdapter<Serializable>()
    lateinit var viewModel: UploadViewModel

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val container = inflater.inflate(R.layout.layout_transport, null)
        bindView(container)
        return container
    }

    private fun bindView(view: View) {
        ViewBinder.bind(this, view)
        // Throws if the fragment is not attached to a context when the view is built.
        val context = context!!

        val timeDelegate = UploadRecordDelegate(context)
        // Clicking a failed upload puts it back into the upload queue
        timeDelegate.setOnItemClickListener((object : ItemClickListener<NewUploadRecord> {
            override fun onItemClick(v: View?, item: NewUploadRecord?, position: Int) {
                if (item!!.isFailed) {
                    UploadHelper.instance.enqueueRecord(item)
                }
            }
        }))

        val succeedUploadRecordDelegate = SucceedUploadRecordDelegate(context)
        succeedUploadRecordDelegate.setSwipeMenuClickListener(object : OnSwipeMenuClickListener<NewUploadRecord> {
            override fun onSwipeMenuClick(v: View?, title: String?, item: NewUploadRecord?, position: Int) {
                // Swipe menu entries are told apart only by their localized title text, so any
                // entry other than the delete one is ignored.
                if (getString(R.string.delete_record) == title) {
                    if (item != null) {
                        // The stored record is deleted asynchronously by its index key while the
                        // view model drops it from the list at once, so the list does not wait for
                        // the deletion.
                        CoreData.getInstance().getDao(NewUploadRecord::class.java).deleteByKeyAsync(item.index)
                        viewModel.removeRecord(item)
                    }
                }
            }

        })
        succeedUploadRecordDelegate.setOnItemClickListener(object : ItemClickListener<NewUploadRecord> {
            override fun onItemClick(v: View?, item: NewUploadRecord?, position: Int) {
                viewModel.openPreview(item!!)
            }

        })

        // The adapter holds a mix of records, dividers and titles, hence its Serializable element
        // type, and each delegate renders one of these kinds.
        adapter.addDelegate(timeDelegate)
        adapter.addDelegate(DividerElementDelegate(context))
        adapter.addDelegate(TitleElementDelegate(context))
        adapter.addDelegate(succeedUploadRecordDelegate)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        recyclerView.adapter = adapter
        // A zero change duration stops the default cross-fade when notifyItemChanged redraws a
        // single updated record.
        recyclerView.itemAnimator?.changeDuration = 0

        pageContainer.bindAdapter(adapter)
        pageContainer.setEmptyPage(Blankpage.create(context, R.drawable.vector_blank_default, getString(R.string.no_record)))

        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            viewModel.refresh()
        })

        // Results are moved to the main thread because the adapter and views may only be changed
        // there.
        viewModel.items.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            adapter.setItems(it.value)
        })

        // Replace a changed record in place and refresh only its row
        viewModel.recordUpdates.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            if (!it.isEmpty()) {
                val newRecord = it.value
                // Lookup depends on NewUploadRecord equality. If the record is no longer in the
                // list, for example after a delete, indexOf gives -1 and the update is dropped.
                val index = adapter.items.indexOf(newRecord)
                if (index >= 0) {
                    adapter.items[index] = newRecord
                    adapter.notifyItemChanged(index)
                }
            }
        })

        viewModel.loading.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
            // A null loading value is treated as not loading, so the list stays visible.
            val bool: Boolean = it.value ?: false
            recyclerView?.visibility = if (bool) View.GONE else View.VISIBLE
            pageContainer?.setIsLoading(bool)
            // Only the end of loading clears the refresh spinner. The swipe gesture itself turns
            // it on.
            if (!bool) {
                refreshLayout?.isRefreshing = false
            }
        })
    }

    override fun getPageName(): String = UploadFragment::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders scopes the view model to this fragment, so it survives configuration
        // changes.
        viewModel = ViewModelProviders.of(this, PageViewModel.Factory(this)).get(UploadViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
