/*
 * Shows one directory level of a zip archive as a paged, refreshable list. onCreate takes a
 * ZipFileViewModel from the activity scope and reads the directory item from the fragment
 * arguments. createContentView then calls bindView, which wires the refresh, load-more, item-click
 * and more-menu listeners to the view model and subscribes to its page data to fill the adapter.
 * The page field holds the last page shown and is set back to 1 on refresh, on becoming visible
 * and on empty data. Opening a subfolder pushes another instance of this fragment, built with
 * createArguments.
 */
package com.cybezo.preview.zip

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.cybezo.SlidingMenuFactory
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.common.Blankpage
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.fragmentstack.FragmentIntent
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.folderlist.ItemMenuCreator
import com.cybezo.model.zip.ZipInnerItem
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer
import com.cybezo.zjut.R

import io.reactivex.functions.Consumer

/**
 * zip文件中一层内容的fragment
 */
open class ZipFileChildrenFragment : BaseFragment() {
    /**
     * Comes from ViewModelProviders.of(activity), so every fragment in the same activity gets the
     * same instance and shares its fileItem and page loads.
     */
    var viewModel: ZipFileViewModel? = null
        private set
    /**
     * A null value means the archive root: the title then uses the view model's displayName and
     * the bottom unzip area stays hidden.
     */
    var directoryItem: ZipInnerItem? = null
        private set

    @ViewBind(id = R.id.bottom_area)
    lateinit var bottomArea: View

    @ViewBind(id = R.id.unzip)
    lateinit var unzipButton: View

    @ViewBind(id = R.id.page_content)
    var pageContainer: PageContainer? = null
        private set

    @ViewBind(id = R.id.refresh_layout)
    var refreshLayout: CustomRefreshLayout? = null
        private set

    @ViewBind(id = R.id.list)
    private var recyclerView: RecyclerView? = null

    /**
     * Load-more increments this before requesting, so after page 2 it asks for page 3; each result
     * then sets it to the returned page_number.
     */
    var page: Int = 1

    val adapter = EmptyableListDelegationAdapter<ZipInnerItem>()

    private var cache: HashMap<*, *>? = null


    /**
     * Reads viewModel and directoryItem, so it relies on onCreate having set them; the delegate's
     * unzip flag and the bottom area are fixed at this point.
     */
    private fun bindView(view: View) {
        ViewBinder.bind(this, view)
        pageContainer?.setEmptyPage(Blankpage.create(activity, R.drawable.vector_blank_no_file_folder,
                getString(R.string.no_file)))
        pageContainer?.bindAdapter(adapter)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        recyclerView?.addItemDecoration(ListDividerItemDecoration(context))
        refreshLayout?.setOnRefreshListener {
            page = 1
            viewModel?.loadFirstPage(directoryItem)
        }
        refreshLayout?.setOnLoadListener {
            viewModel?.loadPage(directoryItem, ++page)
        }
        val listener = ZipInnerItemDelegate(context!!)
        // With no view model the items are treated as not unzippable.
        listener.setCanUnzip(viewModel?.canUnzipAll() ?: false)
        adapter.addDelegate(listener)
        listener.setOnMoreClickListener(object : ItemClickListener<ZipInnerItem> {
            override fun onItemClick(view: View?, item: ZipInnerItem?, position: Int) {
                SlidingMenuFactory(context).createZipItemMenuDialog(viewModel?.fileItem, item,
                        ItemMenuCreator.buildUnzipMenu(context, viewModel?.fileItem, item))
                        .apply {
                            // The chosen menu text decides the action inside handleUnzipMenu,
                            // together with the clicked item.
                            setOnMenuItemClickListener { bean, view, position ->
                                viewModel?.apply { handleUnzipMenu(activity!!, item!!, bean.text) }
                            }
                        }.show(getActivityContext(), "zip_inner_more_item")
            }
        })
        listener.setOnItemClickListener(object : ItemClickListener<ZipInnerItem> {
            override fun onItemClick(view: View?, item: ZipInnerItem?, position: Int) {
                if (item!!.is_dir) {
                    openFolder(item)
                } else {
                    MessageToast.show(context, getString(R.string.not_support_now))
                }
            }
        })

        // A page_number of 1 replaces the list and ends the refresh spinner, while later pages are
        // appended and end load-more. Load-more stays on only while page_count exceeds
        // page_number, so page 2 of 3 keeps it enabled and page 3 of 3 turns it off.
        viewModel?.observePageData(directoryItem, this)?.subscribe(Consumer { data ->
            pageContainer?.setIsLoading(false)
            if (!data.isEmpty()) {
                val response = data.getValue()
                if (response.response.page_number == 1) {
                    adapter.setItems(response.response.items)
                    refreshLayout?.setRefreshing(false)
                } else {
                    // Builds a new list from the current items plus the new ones, so setItems
                    // receives the whole accumulated list.
                    val list = mutableListOf<ZipInnerItem>()
                    list += adapter.items
                    list += response.response.items
                    adapter.setItems(list)
                    refreshLayout?.finishLoading()
                }
                page = response.response.page_number
                refreshLayout?.setLoadEnable(response.response.page_count > response.response.page_number)
            } else {
                // Empty data clears the list, stops both indicators and disables load-more.
                page = 1
                adapter.setItems(null)
                refreshLayout?.finishLoading()
                refreshLayout?.setRefreshing(false)
                refreshLayout?.setLoadEnable(false)
            }
        })
        // The unzip button appears only inside a subdirectory and only when canUnzipAll returns
        // true; a null view model counts as false.
        if (directoryItem == null || viewModel?.canUnzipAll() != true) {
            bottomArea.visibility = View.GONE
        } else {
            bottomArea.visibility = View.VISIBLE
            unzipButton.setOnClickListener {
                viewModel?.handleUnzipMenu(activity!!, directoryItem!!, getString(R.string.unzip))
            }
        }
    }

    override fun bindActionLayoutManager(manager: ActionLayoutManager?) {
        super.bindActionLayoutManager(manager)
        // The title is the archive's displayName at the root and the directory's name elsewhere.
        manager?.setParams(ActionLayoutManager.Params.newBuilder()
                .setBackIcon(R.drawable.ic_back)
                .setTitle(if (directoryItem == null) viewModel?.displayName else directoryItem!!.name)
                .build())
    }

    override fun getPageName(): String? {
        return javaClass.simpleName
    }

    /**
     * Does nothing while cache is null.
     */
    open fun clearViews() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun createContentView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.zip_item_list_layout, null)
        view?.setBackgroundResource(R.color.page_background_default)
        bindView(view!!)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(activity!!).get(ZipFileViewModel::class.java)
        directoryItem = arguments?.getSerializable("zip_inner_item") as ZipInnerItem?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onPageVisibilityChanged(visible: Boolean, arguments: Bundle?) {
        super.onPageVisibilityChanged(visible, arguments)
        if (visible) {// 页面重新可见时重新加载第一页
            // Reloading needs the view model's fileItem; without it the visible page is left as it
            // is.
            if (viewModel?.fileItem != null) {
                page = 1
                pageContainer?.setIsLoading(true)
                viewModel?.loadFirstPage(directoryItem)
            }
        }
    }

    open fun openFolder(item: ZipInnerItem) {
        startFragment(FragmentIntent(ZipFileChildrenFragment::class.java)
                .bundle(createArguments(item)))
    }


    companion object {

        /**
         * A null item leaves the key out, so the new fragment reads a null directoryItem and
         * behaves as the archive root.
         */
        fun createArguments(item: ZipInnerItem?): Bundle {
            val bundle = Bundle()
            if (item != null) {
                bundle.putSerializable("zip_inner_item", item)
            }
            return bundle
        }
    }
}
