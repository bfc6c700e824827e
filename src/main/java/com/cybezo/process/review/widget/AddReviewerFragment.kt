/*
 * Shows the chosen review steps in a line-wrapping list and lets the user add reviewers through a
 * contact picker. onCreate builds the adapter from the serialized REVIEW_NODE_DEFINITIONS argument
 * and wires three item delegates, so it must run before createContentView attaches that adapter to
 * the list. Tapping the add action opens a single or multi review menu and then
 * EditMemberPresenter.selectContacts. The picker's result is passed to the presenter from
 * onActivityResult, and users delivered to onMembersSelected are added to the adapter and reported
 * to the OnAddReviewerListener.
 */
package com.cybezo.process.review.widget

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cybezo.CybezoRedirector
import com.cybezo.SlidingMenuFactory
import com.cybezo.base.common.MenuItemBean
import com.cybezo.base.dialog.bottomsliding.listener.MenuItemClickListener
import com.cybezo.base.dialog.toast.ToastType
import com.cybezo.base.framework.BaseFragment
import com.cybezo.contacts.addcontact.ContactSelectParams
import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter
import com.cybezo.difflist.ItemClickListener
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.folderlist.adapters.element.CommonElementDelegate
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.user.User
import com.cybezo.widget.layoutmanager.LinebreakLayoutManager
import com.cybezo.widget.optiondialog.OptionDialogManagerImpl
import com.cybezo.widget.view.FixedRectDecoration
import com.cybezo.widget.view.HeightBasedChildRecyclerView
import com.cybezo.zjut.R

class AddReviewerFragment : BaseFragment(), AddMemberContainerInterface {
    private lateinit var adapter: AddReviewerAdapter
    private lateinit var editMemberPresenter: EditMemberPresenter
    /**
     * Initial steps read from the arguments; null when the argument is absent, in which case the
     * adapter starts empty.
     */
    private var reviewNodeDefinitions: ArrayList<ReviewNodeDefinition>? = null
    private var viewCache: HashMap<Any, Any>? = null

    private var listener: OnAddReviewerListener? = null

    private fun initDelegate() {
        val inviteInternalMemberDelegate = AddReviewMemberUserDelegate(context!!)
        val inviteDataInfoItemDelegate = CommonElementDelegate(context, R.layout.layout_arrow_right)
        val addFileDelegate = AddReviewMemberActionDelegate(context!!)
        adapter.addDelegate(inviteInternalMemberDelegate)
        adapter.addDelegate(inviteDataInfoItemDelegate)
        adapter.addDelegate(addFileDelegate)
        // Only a tap on the avatar view does anything here: it opens the contact detail for that
        // user, and taps on other views in the item are ignored.
        inviteInternalMemberDelegate.setOnItemClickListener(object : ItemClickListener<User> {

            override fun onItemClick(view: View, user: User, position: Int) {
                when (view.id) {
                    R.id.simpleDraweeViewHeader -> {
                        CybezoRedirector.openContactDetail(context!!, user)
                    }
                }

            }

        })
        addFileDelegate.setOnItemClickListener(object : ItemClickListener<MenuItemBean> {
            override fun onItemClick(view: View?, data: MenuItemBean?, position: Int) {
                // The reviewer limit is checked before the menu opens, so a full list shows a
                // toast instead of the picker.
                if (canAddReviewer()) {
                    val slidingMenuFactory = SlidingMenuFactory(context)
                    val optionDialog = slidingMenuFactory.createReviewDialog()
                    optionDialog.setOnMenuItemClickListener(object : MenuItemClickListener {
                        override fun onMenuItemClick(menuItemBean: MenuItemBean?, view: View?, i: Int) {
                            val text = menuItemBean!!.text
                            // The menu choice is matched by its displayed text against the string
                            // resources, so an item whose text matches neither string does
                            // nothing.
                            if (text == getString(R.string.single_review)) {
                                // Single review picks one user; the current user is excluded, and
                                // the picker cap is MAX_SELECTABLE_COUNT in both modes.
                                EditMemberPresenter.selectContacts(this@AddReviewerFragment, null, null, ContactSelectParams.builder()
                                        .selectUser(true)
                                        .multiSelect(false)
                                        .selectGroup(false)
                                        .excludeSelf(true)
                                        .maxCount(MAX_SELECTABLE_COUNT)
                                        .build())
                            } else if (text == getString(R.string.muliti_review)) {
                                EditMemberPresenter.selectContacts(this@AddReviewerFragment, null, null, ContactSelectParams.builder()
                                        .selectUser(true)
                                        .multiSelect(true)
                                        .selectGroup(false)
                                        .excludeSelf(true)
                                        .maxCount(MAX_SELECTABLE_COUNT)
                                        .build())
                            }
                        }
                    })
                    // The host activity must be an OptionDialogManagerImpl, otherwise this cast
                    // throws.
                    optionDialog.show(activityContext as OptionDialogManagerImpl, "OwnerReviewInfoMoreDialog")
                } else {
                    activityContext.showToast(getString(R.string.node_selected_has_reached_to_upper_limit), ToastType.info)
                }
            }
        })
    }

    /**
     * True while the adapter holds fewer than MAX_REVIEWER_COUNT items, e.g. 19 items gives true
     * and 20 gives false.
     */
    private fun canAddReviewer(): Boolean {
        return adapter.getItems().size < MAX_REVIEWER_COUNT
    }

    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        val recyclerView = HeightBasedChildRecyclerView(context)
        recyclerView.run {
            adapter = this@AddReviewerFragment.adapter
            layoutManager = LinebreakLayoutManager()
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val paddingDimension = resources.getDimensionPixelOffset(R.dimen.item_default_left_margin)
            setPadding(paddingDimension, 0, paddingDimension, 0)
            // Half of 18dp above and below each item, so two stacked rows end up 18dp apart; at a
            // density of 2, dipToPx gives 36px and each side gets 18px.
            addItemDecoration(FixedRectDecoration(0,
                    SystemHelper.dipToPx(context, 18f) / 2,
                    0,
                    SystemHelper.dipToPx(context, 18f) / 2))
        }
        adapter.notifyDataSetChanged()
        return recyclerView
    }

    fun setOnAddReviewerListener(listener: OnAddReviewerListener) {
        this.listener = listener
    }

    /**
     * The steps chosen so far, each with its reviewers.
     */
    fun getReviewNodeDefinitions(): ArrayList<ReviewNodeDefinition> = adapter.getReviewNodeDefinitions()


    /**
     * A null list skips the add and the listener, while an empty list adds nothing but still
     * notifies the listener with the current items.
     */
    override fun onMembersSelected(users: ArrayList<User>?, removeRedundancy: Boolean) {
        if (users != null) {
            // type 2 for a single selected user, 3 for several
            if (users.size == 1) {
                adapter.addReviewers(users, 2)
            } else if (users.size > 1) {
                adapter.addReviewers(users, 3)
            }
            listener?.onReviewersChanged(adapter.getItems())
        }
        // Runs even when users is null, so the add action's state always follows the current item
        // count.
        adapter.setAddable(canAddReviewer())
    }

    override fun onPageRefresh() {

    }

    override fun onPageReload() {

    }

    override fun getPageName(): String {
        return AddReviewerFragment::class.java.simpleName
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker result is handed to the presenter, which is where the selection reaches
        // onMembersSelected.
        editMemberPresenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // Unchecked cast: the argument must hold an ArrayList of ReviewNodeDefinition when it is
        // present.
        reviewNodeDefinitions = arguments?.getSerializable("REVIEW_NODE_DEFINITIONS") as ArrayList<ReviewNodeDefinition>?
        adapter = reviewNodeDefinitions?.let {
            AddReviewerAdapter(it)
        } ?: AddReviewerAdapter()
        editMemberPresenter = EditMemberPresenter(this, this)
        initDelegate()
    }

    interface OnAddReviewerListener {
        fun onReviewersChanged(users: List<User>?)
    }

    companion object {

        /**
         * Cap on how many contacts one picker session may return, separate from the total cap
         * below.
         */
        private val MAX_SELECTABLE_COUNT = 50
        private val MAX_REVIEWER_COUNT = 20
    }
}
