/*
 * Shows the bookmark list below a fixed header of a divider, a recent-use entry, a second divider
 * and a title row, inside a pull-to-refresh page container. BookmarkViewModel feeds three observed
 * streams on the main thread. One replaces a single changed bookmark in place, one switches
 * between loading and content, and one rebuilds the whole list and diffs it into the adapter.
 * onCreate must create the view model before createContentView calls bindView, because bindView's
 * listeners and observers use it. Item taps and swipe-menu taps reach the view model only while
 * the fragment is at least RESUMED.
 */
package com.cybezo.workbench.bookmark

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.cybezo.CybezoRedirector
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.actionbar.actions.Action
import com.cybezo.base.actionbar.actions.ActionButtonContainers
import com.cybezo.base.actionbar.actions.ActionIconBeen
import com.cybezo.base.actionbar.listener.OnActionIconClickListener
import com.cybezo.base.analysis.AnalysisManager
import com.cybezo.base.analysis.EventType
import com.cybezo.base.common.Blankpage
import com.cybezo.base.common.swipedelegate.OnSwipeMenuClickListener
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.base.framework.mvvm.AdapterDiff
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.base.list.DividerElement
import com.cybezo.base.list.DividerElementDelegate
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.folderlist.adapters.element.CommonElement
import com.cybezo.folderlist.adapters.element.CommonElementDelegate
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.model.bookmark.BookMarkItem
import com.cybezo.model.bookmark.BookMarkType
import com.cybezo.scan.ScanEventPresenter
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer
import com.cybezo.workbench.bookmark.delegate.BookMarkCommonItemDelegate
import com.cybezo.workbench.bookmark.delegate.BookMarkDepartmentDelegate
import com.cybezo.workbench.bookmark.delegate.BookMarkExternalCoactorDelegate
import com.cybezo.workbench.bookmark.delegate.BookMarkFolderFileDelegate
import com.cybezo.zjut.R

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.Serializable

class BookmarkListFragment : BaseFragment() {
    @ViewBind(id = R.id.refresh_layout)
    lateinit var refreshLayout: CustomRefreshLayout
    @ViewBind(id = R.id.list)
    lateinit var recyclerView: RecyclerView
    @ViewBind(id = R.id.page_content)
    lateinit var pageContainer: PageContainer
    lateinit var viewModel: BookmarkViewModel
    lateinit var scanEventPresenter: ScanEventPresenter
    /**
     * Holds mixed Serializable rows, header elements and BookMarkItem entries alike, so the
     * delegates added in bindView decide how each row is drawn.
     */
    private lateinit var adapter: EmptyableListDelegationAdapter<Serializable>

    /**
     * Passes the tapped swipe-menu title and its item to the view model, and ignores the tap if
     * the lifecycle is below RESUMED.
     */
    private val swipeMenuClickListener = object : OnSwipeMenuClickListener<BookMarkItem> {
        override fun onSwipeMenuClick(view: View?, title: String, item: BookMarkItem, position: Int) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED).not())
                return
            viewModel.onItemMenuText(item, title)
        }
    }
    private val itemClickListener = object : ItemClickListener<BookMarkItem> {
        override fun onItemClick(view: View?, item: BookMarkItem, position: Int) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED).not())
                return
            viewModel.onItemClick(item, position)
            // The analytics event depends on the bookmark type: a folder logs the folder event, a
            // file logs the file event, and any other type logs the space event.
            AnalysisManager.onEvent(context, when {
                item.isType(BookMarkType.folder) -> EventType.Shortcut_common_use_folder_click
                item.isType(BookMarkType.file) -> EventType.Shortcut_common_use_file_click
                else -> EventType.Shortcut_common_use_space_click
            })
        }
    }

    /**
     * Binds the annotated views, then wires the list, the delegates and the view-model observers,
     * in that order. It needs viewModel to be set already, so it must only run after onCreate.
     */
    private fun bindView(view: View) {
        ViewBinder.bind(this, view)
        refreshLayout.setOnRefreshListener {
            // A manual pull-to-refresh skips the cache and loads from the network only.
            viewModel.refreshPage(isFromCache = false, isFromNetwork = true)
        }
        with(recyclerView) {
            addItemDecoration(ListDividerItemDecoration(this@BookmarkListFragment.context))
            layoutManager = LinearLayoutManager(this@BookmarkListFragment.context)
            // A zero change duration stops the default change animation when a single row is
            // swapped through notifyItemChanged.
            itemAnimator?.changeDuration = 0
        }
        adapter = object : EmptyableListDelegationAdapter<Serializable>() {
            override fun isEmpty(): Boolean {
                // Counts only bookmarks, so a list that holds just the four header rows still
                // shows the blank page.
                return items.find { it is BookMarkItem } == null
            }
        }
        pageContainer.setEmptyPage(Blankpage.create(context, R.drawable.vector_blank_no_mark, getString(R.string.blank_bookmark_content), getString(R.string.blank_bookmark_content_sub)))
        pageContainer.bindAdapter(adapter)

        //历史访问入口
        val recentUseDelegate = CommonElementDelegate(context, R.layout.folder_home_other_item)
        // The recent-use header row opens the recent-use screen directly and does not go through
        // the view model.
        recentUseDelegate.setOnItemClickListener(object : ItemClickListener<CommonElement> {
            override fun onItemClick(view: View?, item: CommonElement?, position: Int) {
                CybezoRedirector.openRecentUse(context)
                AnalysisManager.onEvent(context, EventType.Shortcut_recent_use_entrance)
            }
        })
        //Item
        val commonItemDelegate = BookMarkCommonItemDelegate(context)
        commonItemDelegate.setOnItemClickListener(itemClickListener)
        commonItemDelegate.setMenuClickListener(swipeMenuClickListener)
        val bookMarkDepartmentItemDelegate = BookMarkDepartmentDelegate(context)
        bookMarkDepartmentItemDelegate.setOnItemClickListener(itemClickListener)
        bookMarkDepartmentItemDelegate.setMenuClickListener(swipeMenuClickListener)
        val bookMarkFolderItemDelegate = BookMarkFolderFileDelegate(context)
        bookMarkFolderItemDelegate.setOnItemClickListener(itemClickListener)
        bookMarkFolderItemDelegate.setMenuClickListener(swipeMenuClickListener)
        // The folder/file delegate also takes a second listener for its extra action, which goes
        // to onItemMoreClick without the RESUMED check.
        bookMarkFolderItemDelegate.setItemClickListener(object : ItemClickListener<BookMarkItem> {
            override fun onItemClick(view: View?, item: BookMarkItem, position: Int) {
                viewModel.onItemMoreClick(item, position)
            }
        })
        val externalContactItemDelegate = BookMarkExternalCoactorDelegate(context)
        externalContactItemDelegate.setOnItemClickListener(itemClickListener)
        externalContactItemDelegate.setMenuClickListener(swipeMenuClickListener)
        adapter.addDelegate(recentUseDelegate)
        adapter.addDelegate(commonItemDelegate)
        adapter.addDelegate(bookMarkDepartmentItemDelegate)
        adapter.addDelegate(bookMarkFolderItemDelegate)
        adapter.addDelegate(externalContactItemDelegate)
        adapter.addDelegate(TitleElementDelegate(context))
        adapter.addDelegate(DividerElementDelegate(context))
        recyclerView.adapter = adapter

        viewModel.let {
            //绑定添加收藏/取消收藏数据
            it.getCurrentBookMarkData().observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe { it ->
                if (it.isEmpty()) return@subscribe
                // Handles one added or removed bookmark. An empty emission is skipped, and the row
                // is located with indexOf, so this depends on BookMarkItem equality.
                it.value.run {
                    val index = adapter.items.indexOf(this)
                    // If the item is not in the current list (index -1), nothing is changed.
                    if (index >= 0) {
                        adapter.items[index] = this
                        adapter.notifyItemChanged(index)
                    }
                }
            }
            //绑定加载状态
            it.getLoadingData().observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe { it ->
                val isLoading = it.value ?: false
                // The list is hidden while loading, and the page container shows its loading state
                // instead.
                recyclerView.visibility = if (isLoading) View.GONE else View.VISIBLE
                pageContainer.setIsLoading(isLoading)
                // Only stops the refresh spinner; it is never switched on here, so a spinner
                // started by the user stays until loading ends.
                if (isLoading.not()) {
                    refreshLayout.setRefreshing(isLoading)
                }
            }
            //绑定收藏列表数据
            it.getBookMarksData().observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe { it ->
                val recentData = CommonElement(getString(R.string.recent_use), -1,
                        false,
                        true).apply {
                    // The !! throws if the emission arrives while the fragment has no context.
                    height = context!!.resources.getDimensionPixelOffset(R.dimen.item_height_recent_use)
                }
                val firstDivider = DividerElement(false)
                val secondDivider = DividerElement()
                val active = TitleElement(getString(R.string.active_file))

                val totalList: ArrayList<Serializable> = ArrayList()
                // The header is always these four rows in this order, and bookmarks follow them.
                // For example, three bookmarks give a seven-row list.
                totalList.add(firstDivider)
                totalList.add(recentData)
                totalList.add(secondDivider)
                totalList.add(active)
                // An empty emission still rebuilds the list, leaving only the header, so the
                // adapter reports empty.
                if(it.isEmpty().not()){
                    it.value.run {
                        totalList.addAll(this)
                    }
                }

                // Copies the old rows before setItems replaces them, so the diff still has the
                // previous list to compare with the new one.
                val data = ArrayList(adapter.items)
                adapter.setItems(totalList, false)
                val updateCallback = object: AdapterDiff(data, totalList){
                    // Bookmarks count as the same row when their ids match, so a bookmark with
                    // edited fields becomes a change rather than a removal plus an insertion. All
                    // other rows, and null rows, use the base comparison.
                    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
                        if (oldItem == null || newItem == null){
                            return super.areItemsTheSame(oldItem, newItem)
                        }else{
                            return if (newItem is BookMarkItem && oldItem is BookMarkItem){
                                oldItem.id == newItem.id
                            }else{
                                super.areItemsTheSame(oldItem, newItem)
                            }
                        }

                    }
                }
                // Sends the computed inserts, removals and changes to the adapter, so rows animate
                // instead of the whole list being redrawn.
                updateCallback.dispatchUpdatesTo(adapter)
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater?, bundle: Bundle?): View? {
        // Inflates without a parent, and throws if the framework passes a null inflater.
        val view = inflater?.inflate(R.layout.common_recyclerview_loading_layout_v2, null) ?: throw NullPointerException()
        bindView(view)
        return view
    }

    override fun bindActionLayoutManager(manager: ActionLayoutManager?) {
        super.bindActionLayoutManager(manager)
        // The action bar has no back button, shows the quick-access title and carries one scan
        // icon.
        val params = ActionLayoutManager.Params.newBuilder()
                .setBackVisible(false)
                .setTitle(getString(R.string.quick_access))
                .addActionIcon(ActionIconBeen(R.drawable.vector_action_qrcode, ActionButtonContainers.of(Action.select), Action.scan, "扫一扫"))
                .setOnActionIconClickListener(object : OnActionIconClickListener {
                    override fun onActionIconClick(view: View?, iconBeen: ActionIconBeen) {
                        // Only the scan action is handled. It starts the scan presenter and logs
                        // an analytics event.
                        if (iconBeen.action == Action.scan) {
                            scanEventPresenter.startScan()
                            AnalysisManager.onEvent(context,EventType.Shortcut_qr_code_scan)
                        }
                    }
                })
                .build()
        manager?.run {
            setParams(params)
        }
    }

    override fun onPageVisibilityChanged(visible: Boolean, data: Bundle?) {
        super.onPageVisibilityChanged(visible, data)
        // A visible page refreshes from both the cache and the network. A hidden page refreshes
        // from the cache only, so no network request is made while it is off screen.
        if (visible) {
            viewModel.refreshPage(isFromCache = true, isFromNetwork = true)
        } else {
            viewModel.refreshPage(isFromCache = true, isFromNetwork = false)
        }
    }

    override fun getPageName(): String {
        return javaClass.simpleName
    }

    override fun shouldShowActionBar(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are passed on unchanged, so the view model handles results from screens
        // it opened.
        viewModel.run {
            onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detaching, the host update is handed to runOnLifecycle with the RESUMED state
        // rather than being run directly.
        runOnLifecycle(Runnable {
            pageHost.update()
        }, Lifecycle.State.RESUMED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment and built through PageViewModel.Factory.
        // ViewModelProviders keeps the same instance across configuration changes.
        viewModel = ViewModelProviders.of(this, PageViewModel.Factory(this)).get(BookmarkViewModel::class.java)
        // The scan presenter is created with this fragment, and the action bar's scan icon starts
        // it.
        scanEventPresenter = ScanEventPresenter(this, object : ScanEventPresenter.OnScanResultListener {
            override fun onScanResult(result: String?, bitmap: Bitmap?) {
            }
        })
    }
}
