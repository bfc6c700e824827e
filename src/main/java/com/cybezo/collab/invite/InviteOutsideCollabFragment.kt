/*
 * Runs the screen for inviting a collaborator by email address or phone number, with a role, an
 * optional note and, when it is shown, a picture captcha. onCreate takes a CollaberInviteViewModel
 * scoped to the activity and builds the presenter from it, and then bindView wires the fields, the
 * MailAreaHolder tabs and the captcha status observers. Every email edit and tab change ends in
 * updateActionBarState, which decides whether Send is enabled. sendInvite checks the input again,
 * shows a loading dialog that cannot be cancelled and passes the request to the presenter.
 * handleException sets picVerifyStatus to true after captcha errors, or after any error while the
 * captcha is visible.
 */
package com.cybezo.collab.invite

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.cybezo.api.SsoApi
import com.cybezo.base.actionbar.ActionLayoutManager
import com.cybezo.base.baseutils.CybezoTextUtils
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BaseFragment
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.collab.model.CountryCode
import com.cybezo.collab.presenter.CollabInvitePresenter
import com.cybezo.collab.presenter.ICollabInviteView
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.ext.exception.ExceptionUtils
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.folderlist.holder.CollaberItemHolder
import com.cybezo.model.AppDataCache
import com.cybezo.model.collabrole.CollaberRole
import com.cybezo.model.config.SettingProvider
import com.cybezo.net.NetworkException
import com.cybezo.widget.tablayout.CustomTabLayout
import com.cybezo.widget.view.PageContainer
import com.cybezo.zjut.R

import io.reactivex.android.schedulers.AndroidSchedulers

class InviteOutsideCollabFragment : BaseFragment(), ICollabInviteView {

    /**
     * Public so that MailAreaHolder can forward its tab events here. Send is switched off first
     * and then recomputed, so it stays off when the newly selected tab's field is invalid.
     */
    val onTabSelectedListener: CustomTabLayout.OnTabSelectedListener = object : CustomTabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: CustomTabLayout.Tab) {
            actionLayoutManager?.setRightEnabled(false)
            updateActionBarState()
        }

        override fun onTabReselected(tab: CustomTabLayout.Tab) {}

        override fun onTabUnselected(tab: CustomTabLayout.Tab) {}
    }

    /**
     * Stays null until bindActionLayoutManager runs, and every use is a safe call, so enabling or
     * disabling Send before then does nothing.
     */
    private var actionLayoutManager: ActionLayoutManager? = null
    lateinit var collabInvitePresenter: CollabInvitePresenter
    /**
     * Both holders are created in bindView, so they must not be read before the content view
     * exists.
     */
    lateinit var phoneAreaHolder: PhoneAreaHolder
    lateinit var mailAreaHolder: MailAreaHolder

    @ViewBind(id = R.id.comment_value)
    lateinit var commentValue: EditText

    @ViewBind(id = R.id.lin_collaberrole)
    lateinit var collaberRoleArea: View

    @ViewBind(id = R.id.collaber_role)
    lateinit var collaberRoleText: TextView

    @ViewBind(id = R.id.image_verify)
    lateinit var image_verify: ImageView


    @ViewBind(id = R.id.edit_verify)
    lateinit var editVerify: EditText

    @ViewBind(id = R.id.page_container)
    lateinit var pageContainer: PageContainer

    @ViewBind(id = R.id.view_verify)
    lateinit var viewVerify: View

    @ViewBind(id = R.id.content)
    lateinit var content: View
    lateinit var viewModel: CollaberInviteViewModel
    /**
     * Requires viewModel to be set already, which onCreate does, because the captcha status is
     * read and observed here.
     */
    private fun bindView(view: View) {
        ViewBinder.bind(this, view)
        mailAreaHolder = MailAreaHolder(this, view)
        phoneAreaHolder = PhoneAreaHolder(this, view)

        collaberRoleText.text = CollaberItemHolder.getRoleName(context, collaberRole.name)
        collaberRoleArea.setOnClickListener(RoleAreaClickListener(this@InviteOutsideCollabFragment))
        // The note is capped at 140 characters, and the same number is shown in the limit message.
        CybezoTextUtils.setMaxLength(commentValue, 140, getString(R.string.words_limited, 140.toString()))
        commentValue.setOnEditorActionListener(CommentEditorActionListener(this))

        image_verify.setOnClickListener(VerifyImageClickListener(this))

        editVerify.addTextChangedListener(EditVerifyTextWatcher(this))

        // The content stays hidden behind the loading state until showContent runs.
        pageContainer.setIsLoading(true)
        content.visibility = View.GONE
        viewModel.picVerifyStatus.observe(this).observeOn(AndroidSchedulers.mainThread()).subscribe(PicVerifyConsumer(this))
        // A null status means the captcha state has not been fetched yet, so it is requested. A
        // cached value, for example after the view is recreated, lets the content be shown at
        // once.
        if (viewModel.picVerifyStatus.getValue() == null) {
            viewModel.requestPicVerifyStatus().subscribe(PicVerifyObserver(this))
        } else {
            showContent()
        }
    }

    private fun isVerifyShown(): Boolean = viewVerify.isShown

    /**
     * Starts as editor and changes only through the role picker result in onActivityResult.
     * sendInvite sends its enum name.
     */
    var collaberRole: CollaberRole = CollaberRole.editor
        private set

    override fun createContentView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View {
        val rootView = inflater!!.inflate(R.layout.invite_outside_collaber, null)
        bindView(rootView)
        return rootView
    }

    override fun bindActionLayoutManager(actionLayoutManager: ActionLayoutManager?) {
        super.bindActionLayoutManager(actionLayoutManager)
        this.actionLayoutManager = actionLayoutManager
        // Cancel finishes the host activity. Send starts enabled, but any tab selection runs
        // updateActionBarState and re-evaluates it.
        actionLayoutManager?.setParams(ActionLayoutManager.Params.newBuilder().setLeftText(getString(R.string.cancel)).setOnLeftClickListener { activity?.finish() }.setRightText(getString(R.string.send))
                .setOnRightClickListener(ActionBarSendClickListener(this)).setBackVisible(false).setRightEnabled(true)
                .build())
    }

    override fun handleException(throwable: Throwable?): Boolean {
        if (throwable != null && !ExceptionUtils.shouldIgnore(throwable)) {
            // A throwable that is not a NetworkException yields a null type, and the == true
            // comparison treats that as no match.
            val exType = (throwable as? NetworkException)?.exceptionType
            if (exType?.`in`(NetworkException.NetExcep.pic_captcha_code_missed, NetworkException.NetExcep.pic_captcha_code_incorrect) == true) {
                //刷新验证码
                viewModel.picVerifyStatus.setValue(true)
            } else if (isVerifyShown()) {
                //显示验证码时，主动刷新验证码
                viewModel.picVerifyStatus.setValue(true)
            }
        }
        // The captcha refresh comes on top of the base handling and does not replace it, so the
        // base result is still returned.
        return super.handleException(throwable)
    }

    override fun getPageName(): String {
        return InviteOutsideCollabFragment::class.java.simpleName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Result 16 carries a CollaberRole name under collaber_roles. valueOf throws if the
            // name is not a constant of the enum.
            if (requestCode == 16) {
                val role = CollaberRole.valueOf(data!!.getStringExtra("collaber_roles")!!)
                this.collaberRole = role
                collaberRoleText.text = CollaberItemHolder.getRoleName(context, role.name)
            } else if (requestCode == 39) {
                val countryCode = data!!.getSerializableExtra("country_code") as CountryCode
                if (countryCode != null) {
                    phoneAreaHolder.selectCountry(countryCode)
                    phoneAreaHolder.refreshCountry()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping the ViewModel to the activity keeps picVerifyStatus and the invite target across
        // view recreation, and shares them with other fragments of the same activity.
        viewModel = ViewModelProviders.of(activity!!, PageViewModel.Factory(this)).get(CollaberInviteViewModel::class.java)
        collabInvitePresenter = CollabInvitePresenter(this, viewModel.baseItem, viewModel.currentCollaber)
        collabInvitePresenter.setView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard of the note field when the page stops.
        SystemHelper.hideSoftInput(commentValue)
    }

    internal fun showContent() {
        // ShowContentRunnable is handed to runOnLifecycle with the RESUMED state and is not run
        // directly.
        runOnLifecycle(ShowContentRunnable(this), Lifecycle.State.RESUMED)
    }

    internal fun loadVerifyImage() {
        // The captcha URL depends only on the user id, so it is identical on every load. Skipping
        // both the disk and memory caches forces a fresh image on each load.
        Glide.with(this).asBitmap()
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).placeholder(R.color.verify_image_default).skipMemoryCache(true).dontAnimate())
                .load(SsoApi.getCaptchaUrl(AppDataCache.getUserInfo().id))
                .into(image_verify)
    }

    internal fun updateActionBarState() {
        val isMailValid = if (mailAreaHolder.isEmailMode()) {
            mailAreaHolder.isEmailValid
        } else {
            phoneAreaHolder.isPhoneValid()
        }
        val availableVerify = !TextUtils.isEmpty(editVerify.text.toString().trim())
        val enable = isMailValid && (!isVerifyShown() || availableVerify)
        actionLayoutManager?.setRightEnabled(enable)
    }

    /**
     * The checks run in a fixed order: empty email, own email, empty phone, own phone, then the
     * captcha code. Each failure shows a toast and returns before the loading dialog appears, and
     * only one of the email or phone pairs applies, depending on the selected tab.
     */
    override fun sendInvite() {
        val isMailMode = mailAreaHolder.isEmailMode()
        val userInfo = AppDataCache.getUserInfo()
        val mailValue = mailAreaHolder.emailEdit.text.toString().trim()
        if (isMailMode && TextUtils.isEmpty(mailValue)) {
            MessageToast.show(activity, getString(R.string.please_enter_email))
            return
        } else if (isMailMode && mailValue == userInfo!!.getLogin()) {
            if (userInfo.isPersonal_user) {
                MessageToast.show(activity, getString(R.string.collab_cant_invite_self))
            } else {
                MessageToast.show(activity, getString(R.string.collab_outside_cant_invite_self))
            }
            return
        }

        val phoneValue = phoneAreaHolder.phoneEdit.text.toString().trim()
        if (!isMailMode && TextUtils.isEmpty(phoneValue)) {
            MessageToast.show(activity, getString(R.string.please_enter_phone))
            return
        } else if (!isMailMode && phoneValue == SettingProvider.getContact(activity).getLogin()) {
            if (SettingProvider.getContact(activity).isPersonal_user()) {
                MessageToast.show(activity, getString(R.string.collab_cant_invite_self))
            } else {
                MessageToast.show(activity, getString(R.string.collab_outside_cant_invite_self_phone))
            }
            return
        }
        // Stays empty when the captcha is hidden, and it is passed to the presenter as it is.
        var verifyImage = ""
        if (isVerifyShown()) {
            if (TextUtils.isEmpty(editVerify.text.toString().trim())) {
                MessageToast.show(activity, getString(R.string.plese_enter_image_verify))
                return
            }
            verifyImage = editVerify.text.toString().trim()
        }
        // If a loading dialog is already up, this is treated as a second Send (for example from
        // both the keyboard action and the button), and nothing is sent.
        if (LoadingBuilder.isShown(activityContext.supportFragmentManager)) {
            return
        }
        LoadingBuilder.builder().message(getString(R.string.sending)).cancelable(false).build().show(activity!!.supportFragmentManager)

        if (isMailMode) {
            val strRole = collaberRole.name
            val strNote = commentValue!!.text.toString().trim()
            collabInvitePresenter.inviteByEmail(mailValue, strRole, strNote, verifyImage)

        } else {
            // The dial code comes from the country chosen in PhoneAreaHolder, which
            // onActivityResult can change with result 39.
            val dialCode = phoneAreaHolder.countryCode()
            val strRole = collaberRole.name
            val strNote = commentValue!!.text.toString().trim()

            collabInvitePresenter.inviteByPhone(phoneValue, dialCode, strRole, strNote, verifyImage)
        }
    }

    /**
     * The email and phone tabs, and the email field: the selected tab decides which field an
     * invitation uses.
     */
    class MailAreaHolder(val fragment: InviteOutsideCollabFragment, view: View) {
        val emailEdit: EditText = view.findViewById<EditText>(R.id.edit_email)!!
        private val mailArea: View = view.findViewById<View>(R.id.mail_area)!!
        private val phoneArea: View = view.findViewById<View>(R.id.phone_area)!!
        /**
         * Starts true to match the email tab that init selects.
         */
        private var emailMode = true

        /**
         * The text is trimmed before Android's EMAIL_ADDRESS pattern is applied, so surrounding
         * spaces pass and empty input fails.
         */
        val isEmailValid: Boolean
            get() = Patterns.EMAIL_ADDRESS.matcher(emailEdit.text.toString().trim()).matches()

        init {
            val tabLayout: CustomTabLayout = view.findViewById<CustomTabLayout>(R.id.tab_layout)!!
            tabLayout.addTab(fragment.getString(R.string.email), EMAIL_TAB)
            tabLayout.addTab(fragment.getString(R.string.phone), PHONE_TAB)
            // The selection is made before the listener is attached, so the listener does not run
            // for it. That is why the phone area is hidden by hand on the next line.
            tabLayout.selectTab(EMAIL_TAB)
            phoneArea.visibility = View.GONE
            tabLayout.setOnTabSelectedListener(object : CustomTabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: CustomTabLayout.Tab) {
                    // Any tag other than EMAIL_TAB counts as phone mode.
                    emailMode = tab.tag == EMAIL_TAB
                    mailArea.visibility = if (emailMode) View.VISIBLE else View.GONE
                    phoneArea.visibility = if (emailMode) View.GONE else View.VISIBLE
                    // Forwarding to the fragment runs after the visibility change, so Send is
                    // recomputed for the field that is now active.
                    fragment.onTabSelectedListener.onTabSelected(tab)
                }

                override fun onTabReselected(tab: CustomTabLayout.Tab) {
                    fragment.onTabSelectedListener.onTabReselected(tab)
                }

                override fun onTabUnselected(tab: CustomTabLayout.Tab) {
                    fragment.onTabSelectedListener.onTabUnselected(tab)
                }
            })
            emailEdit.addTextChangedListener(MailTextWatcher(this))
            emailEdit.setOnEditorActionListener(MailEditorActionListener(this))
        }

        fun isEmailMode(): Boolean = emailMode

        companion object {
            private const val EMAIL_TAB = "email"
            private const val PHONE_TAB = "phone"
        }
    }
}
