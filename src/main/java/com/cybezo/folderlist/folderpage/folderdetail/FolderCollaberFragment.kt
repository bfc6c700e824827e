/*
 * Shows a folder's collaborators in a sticky-header list: a search row, an add row when
 * permissions allow it, then either inside/outside groups with titles or one flat list. onCreate
 * reads the folder from the arguments, creates the view model and hands the folder to it.
 * createContentView then binds the views, registers one adapter delegate per row type and
 * subscribes to the view model's loading and list streams. Each list emission rebuilds every row
 * in updateCollaberList and diffs the new rows against the previous ones. The tab title is derived
 * from the adapter's collaborator count, and two network errors get dialogs, but only while this
 * tab is selected.
 */
package com.cybezo.folderlist.folderpage.folderdetail

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.cybezo.SlidingMenuFactory
import com.cybezo.base.common.Blankpage
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.SimpleDialogBuilder
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemOperateInterface
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.EmptyableListDelegationAdapter
import com.cybezo.base.framework.exception.ExpectedExceptionHandler
import com.cybezo.base.framework.mvvm.AdapterDiff
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.base.list.DividerElement
import com.cybezo.base.list.DividerElementDelegate
import com.cybezo.base.tab.TabLayoutManager
import com.cybezo.base.tab.TabPageInterface
import com.cybezo.difflist.ItemClickListener
import com.cybezo.difflist.ListDividerItemDecoration
import com.cybezo.difflist.stickyheader.StickyLayoutManager
import com.cybezo.difflist.stickyheader.exposed.StickyHeaderHandler
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.ext.utils.CollectionUtils
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.folderlist.PermissionsManager
import com.cybezo.folderlist.adapters.delegates.CollaberItemDelegate
import com.cybezo.folderlist.adapters.element.CommonElement
import com.cybezo.folderlist.adapters.element.CommonElementDelegate
import com.cybezo.folderlist.adapters.element.SearchElement
import com.cybezo.folderlist.adapters.element.SearchElementDelegate
import com.cybezo.folderlist.adapters.element.TitleElement
import com.cybezo.folderlist.adapters.element.TitleElementDelegate
import com.cybezo.model.AppDataCache
import com.cybezo.model.collabrole.CollaberRole
import com.cybezo.model.coredata.FileFolderService
import com.cybezo.model.item.FolderItem
import com.cybezo.model.user.Collaber
import com.cybezo.model.user.CollaberListResponse
import com.cybezo.net.NetworkException
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.widget.view.CustomRefreshLayout
import com.cybezo.widget.view.PageContainer
import com.cybezo.zjut.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.Serializable

class FolderCollaberFragment : BaseFragment(), MenuItemOperateInterface, TabPageInterface {
    private var titleColor: Int = 0
    /**
     * The adapter mixes row types (search, divider, add, title and Collaber), so its item type is
     * Serializable.
     */
    private val adapter: EmptyableListDelegationAdapter<Serializable> = object : EmptyableListDelegationAdapter<Serializable>() {

        // The list counts as empty while it holds no collaborator entries
        override fun isEmpty(): Boolean {
            return items.none { it is Collaber }
        }
    }
    lateinit var director: FolderItem
    private lateinit var mInsideGroupText: String
    private lateinit var mOutsideGroupText: String
    /**
     * A null response clears the adapter. Otherwise the rows are rebuilt from scratch each time,
     * and the dividers and titles added here depend on what the response contains.
     */
    private fun updateCollaberList(collaberListResponse: CollaberListResponse?) {
        if (collaberListResponse != null) {
            val list = ArrayList<Serializable>()
            list.add(SearchElement(getString(R.string.search_members)))
            val spacing = SystemHelper.dipToPx(context, 10f)
            list.add(DividerElement(spacing, false))
            // The add row and its divider exist only when the folder's parsed permissions allow
            // creating collaborators.
            if (PermissionsManager.canCreateCollab(director.parsePermissions())) {
                val add = CommonElement(getString(R.string.add_members), R.drawable.add_person, false, false)
                list.add(add)
                list.add(DividerElement(false))
            }
            // Elvis binds tighter than || here, so grouping happens when the final role is the
            // owner role, or when the caller's own entry is marked same_enterprise_with_owner. A
            // missing self entry counts as false.
            val showGrouped = CollaberRole.owner.name == collaberListResponse.final_role || collaberListResponse.findSelf()?.same_enterprise_with_owner ?: false
            if (showGrouped) {
                val insideList: List<Collaber> = getInsideCollaberList(collaberListResponse)
                val hasInside = !insideList.isEmpty()
                // Example: 2 accepted and 1 unaccepted inside collaborators give a title made of
                // the inside text plus the bracket string formatted with "3", followed by those 3
                // rows in that order.
                if (hasInside) {
                    list.add(TitleElement(titleColor,
                            null,
                            mInsideGroupText + getString(R.string.bracket, insideList.size.toString())))
                }

                list.addAll(insideList)
                val outsideList = getOutsideCollaberList(collaberListResponse)
                if (!outsideList.isEmpty()) {
                    // The separating divider is added only when both groups have members. A lone
                    // outside group starts directly with its title.
                    if (hasInside) {
                        list.add(DividerElement())
                    }
                    list.add(TitleElement(titleColor,
                            null,
                            mOutsideGroupText + getString(R.string.bracket, outsideList.size.toString())))
                }
                list.addAll(outsideList)
            } else {
                // Without grouping, accepted collaborators come before unaccepted ones, and no
                // title rows are added.
                CollectionUtils.addAllNotNull(list, collaberListResponse.accepted_collabs)
                CollectionUtils.addAllNotNull(list, collaberListResponse.unaccepted_collabs)
            }
            // The old rows are copied before setItems replaces them, so AdapterDiff can compare
            // the previous and new contents and dispatch the updates.
            val old = ArrayList(adapter.items)
            adapter.setItems(list, false)
            AdapterDiff(old, list).dispatchUpdatesTo(adapter)
        } else {
            adapter.setItems(null)
        }
    }

    /**
     * The inside group is every collaborator that passes isInsideCollaber for the cached user's
     * enterprise_id. Accepted entries come first, then unaccepted ones, and a null response or
     * null lists give an empty result.
     */
    private fun getInsideCollaberList(collaberListResponse: CollaberListResponse?): List<Collaber> {
        val userInfo = AppDataCache.getUserInfo()
        val enterpriseId = userInfo.enterprise_id
        val accepted = collaberListResponse?.accepted_collabs?.filter { it.isInsideCollaber(enterpriseId) }
        val unAccepted = collaberListResponse?.unaccepted_collabs?.filter { it.isInsideCollaber(enterpriseId) }
        val list = ArrayList<Collaber>()
        if (accepted != null) {
            list.addAll(accepted)
        }
        if (unAccepted != null) {
            list.addAll(unAccepted)
        }
        return list
    }

    /**
     * Uses the negation of the same predicate as getInsideCollaberList with the same enterprise
     * id, so each collaborator lands in exactly one of the two groups.
     */
    private fun getOutsideCollaberList(collaberListResponse: CollaberListResponse?): List<Collaber> {
        val userInfo = AppDataCache.getUserInfo()
        val enterpriseId = userInfo.enterprise_id
        val accepted = collaberListResponse?.accepted_collabs?.filter { !it.isInsideCollaber(enterpriseId) }
        val unAccepted = collaberListResponse?.unaccepted_collabs?.filter { !it.isInsideCollaber(enterpriseId) }
        val list = ArrayList<Collaber>()
        if (accepted != null) {
            list.addAll(accepted)
        }
        if (unAccepted != null) {
            list.addAll(unAccepted)
        }
        return list
    }

    lateinit var viewModel: FolderCollaberViewModel
    @ViewBind(id = R.id.page_content)
    lateinit var pageContainer: PageContainer
    @ViewBind(id = R.id.list)
    lateinit var recyclerView: RecyclerView
    @ViewBind(id = R.id.refresh_layout)
    lateinit var refreshLayout: CustomRefreshLayout

    private fun showResourceNotFoundDialog() {
        // The dialog is not cancelable, so the positive button is the only way out, and it
        // dismisses the dialog and then leaves the screen through the activity's back handling.
        SimpleDialogBuilder.builder()
                .message(getString(R.string.has_no_permission_or_has_been_deleted))
                .positiveText(getString(R.string.know))
                .cancelable(false)
                .clickListener(DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    activity?.onBackPressed()
                })
                .build()
                .show(activityContext
                        .supportFragmentManager,
                        "access_failed_dialog")
    }


    private fun showOperationDeniedError() {
        // Skipped once the fragment is detached. Otherwise it calls deleteFolder with the folder
        // id, then finishes the activity when the dialog is dismissed.
        if (!isDetached) {
            val fileFolderService = FileFolderService.getInstance()
            fileFolderService.deleteFolder(director.id)
            val dialog = SimpleDialogBuilder.builder()
                    .message(getString(R.string.exception_action_permission_denied))
                    .positiveText(getString(R.string.ok))
                    .dismissListener(DialogInterface.OnDismissListener {
                        activity?.finish()
                    })
                    .build()
            dialog.show(activityContext.supportFragmentManager, "confirm")
        }
    }

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(R.layout.sticky_recyclerview_loading_layout, null)
        bindView(contentView)
        return contentView
    }

    fun bindView(contentView: View) {
        ViewBinder.bind(this, contentView)
        val itemAnimator = recyclerView.itemAnimator
        // A change duration of 0 makes item-change animations finish instantly when the diff
        // rebinds rows. The !! throws if the RecyclerView has no item animator.
        itemAnimator!!.changeDuration = 0
        // The adapter must also implement StickyHeaderHandler for this cast to succeed. The
        // override sends scrollToPosition through scrollToPositionWithOffset with offset 0.
        recyclerView.layoutManager = object : StickyLayoutManager(context, adapter as StickyHeaderHandler) {
            override fun scrollToPosition(position: Int) {
                super.scrollToPositionWithOffset(position, 0)
            }
        }
        refreshLayout.setOnRefreshListener {
            viewModel.reloadCollaberList()
        }
        val add = CommonElementDelegate(context, R.layout.member_add_item)
        // Tapping the add row opens the invite-member menu, and its clicks go to
        // handleMenuItemClick with the folder as the extra.
        add.setOnItemClickListener(ItemClickListener<CommonElement> { view, item, index ->
            val dialog = SlidingMenuFactory(context).createInviteMemberDialog()
            dialog.setOnMenuItemClickListener(MenuItemClickListener { bean, view, data ->
                handleMenuItemClick(bean, view, director)
            })
            // The hosting activity must be an OptionDialogManagerImpl, or this cast throws.
            dialog.show(activityContext as OptionDialogManagerImpl, "add_collaber")
        })
        val search = SearchElementDelegate(context)
        search.setOnItemClickListener(ItemClickListener<SearchElement> { view, item, index -> viewModel.openCollaberList() })
        adapter.addDelegate(search)
        adapter.addDelegate(TitleElementDelegate(context))
        adapter.addDelegate(DividerElementDelegate(context))
        adapter.addDelegate(object : CollaberItemDelegate(context) {
            override fun onItemClick(view: View, item: Collaber, position: Int) {
                viewModel.openCollaberDetail(item)
            }
        })
        adapter.addDelegate(add)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(ListDividerItemDecoration(context))
        pageContainer.setEmptyPage(Blankpage.create(context, getString(R.string.empty_collaber)))
        // pageContainer shows the empty_collaber blank page according to the adapter it is bound
        // to.
        pageContainer.bindAdapter(adapter)
        viewModel.loadingStatus
                .observe(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // A null loading value counts as not loading. Every loading event also clears
                    // the empty state and drives both the list's visibility and the refresh
                    // spinner.
                    val isLoading = it.value ?: false
                    pageContainer.setIsLoading(isLoading)
                    pageContainer.setIsEmpty(false)
                    recyclerView.visibility = if (isLoading) View.GONE else View.VISIBLE
                    refreshLayout.isRefreshing = isLoading
                })
        viewModel.collaberListData
                .observe(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    updateCollaberList(it.value)
                    // Every list update is followed by setTabSelected(false) through
                    // TabLayoutManager.
                    setTabSelected(false)
                })
    }

    /**
     * Runs the given runnable on the UI thread only for collab_operation_denied while this tab is
     * selected. Every other case, including a null runnable, goes to the base handler.
     */
    override fun handleException(error: Throwable, runnable: Runnable?) {
        val netExcep = ExpectedExceptionHandler.getNetExcep(error)
        if (runnable != null && netExcep == NetworkException.NetExcep.collab_operation_denied &&
                TabLayoutManager.isTabSelected(this)) {
            runOnUiThread(runnable)
        } else {
            super.handleException(error, runnable)
        }
    }

    override fun setTabSelected(selected: Boolean) {
        TabLayoutManager.setTabSelected(this, selected)
    }

    override fun onPageVisibilityChanged(visible: Boolean, bundle: Bundle?) {
        super.onPageVisibilityChanged(visible, bundle)
        if (visible) {
            viewModel.reloadCollaberList()
        }
    }

    /**
     * Compares the tapped item's text with the inside and outside member strings. The inside item
     * opens the self-collaborator flow with false, the outside item with true, and any other text
     * returns false.
     */
    override fun handleMenuItemClick(menuItemBean: MenuItemBean?, itemView: View?, extra: Any?): Boolean {
        if (getString(R.string.insidemember) == menuItemBean?.text) {
            viewModel.openSelfCollaber(false)
            return true
        } else if (getString(R.string.outside_member) == menuItemBean?.text) {
            viewModel.openSelfCollaber(true)
            return true
        }
        return false
    }

    /**
     * Returning true marks the error as handled here. resource_not_found and
     * collab_operation_denied are handled only while this tab is selected, and their dialogs are
     * posted to the UI thread.
     */
    override fun handleException(e: Throwable): Boolean {
        val netExcep = ExpectedExceptionHandler.getNetExcep(e)
        val runnable: Runnable
        if (netExcep === NetworkException.NetExcep.resource_not_found &&
                TabLayoutManager.isTabSelected(this)) {
            runnable = Runnable { showResourceNotFoundDialog() }
        } else if (netExcep === NetworkException.NetExcep.collab_operation_denied &&
                TabLayoutManager.isTabSelected(this)) {
            runnable = Runnable { showOperationDeniedError() }

        } else {
            return super.handleException(e)
        }
        runOnUiThread(runnable)
        return true
    }

    override fun getPageName(): String {
        return FolderCollaberFragment::class.java.simpleName
    }

    /**
     * Only Collaber rows count, not the search, divider, title or add rows. This count feeds
     * getTabTitle.
     */
    fun collaberCount(): Int {
        return adapter.items.count { it is Collaber }
    }

    override fun getTabTitle(): CharSequence {
        val count = collaberCount()
        // A count of 0 gives the plain title. A count of 5 gives the title followed by a space and
        // "5".
        return if (count <= 0) {
            getString(R.string.collaber_title)
        } else {
            getString(R.string.collaber_title) + " " + count
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A delay of 0 still posts the call, so setTabSelected(true) runs after the current
            // callback returns instead of inside it.
            postDelayed(Runnable {
                setTabSelected(true)
            }, 0)
        }
        // The view model receives every result, whatever the result code.
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing "ItemInfo" argument makes this cast fail, because null cannot be cast to the
        // non-null FolderItem.
        director = arguments?.getSerializable("ItemInfo") as FolderItem
        mInsideGroupText = getString(R.string.insidemember)
        mOutsideGroupText = getString(R.string.outsidemember)
        // context!! throws if the fragment has no context yet.
        titleColor = ContextCompat.getColor(context!!, R.color.white)
        viewModel = ViewModelProviders.of(this, PageViewModel.Factory(this)).get(FolderCollaberViewModel::class.java)
        // The view model gets the folder here, before createContentView subscribes to its
        // streams.
        viewModel.director = director
    }

}
