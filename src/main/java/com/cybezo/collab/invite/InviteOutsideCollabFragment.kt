package com.cybezo.collab.invite

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
import com.cybezo.base.baseutils.FileIconUtils
import com.cybezo.base.dialog.LoadingBuilder
import com.cybezo.base.dialog.toast.MessageToast
import com.cybezo.base.framework.BaseFragment
import com.cybezo.collab.model.CountryCode
import com.cybezo.collab.presenter.CollabInvitePresenter
import com.cybezo.collab.presenter.ICollabInviteView
import com.cybezo.ext.annotations.ViewBind
import com.cybezo.ext.annotations.ViewBinder
import com.cybezo.ext.exception.ExceptionUtils
import com.cybezo.ext.utils.SystemHelper
import com.cybezo.model.AppDataCache
import com.cybezo.model.collabrole.CollaberRole
import com.cybezo.model.config.SettingProvider
import com.cybezo.net.NetworkException
import com.cybezo.widget.tablayout.CustomTabLayout
import com.cybezo.widget.view.PageContainer
import com.cybezo.zjut.R

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Tab selection is the only mode switch handled here, so send is turned off first and then
 * recomputed for the newly selected field.
 */
class InviteOutsideCollabFragment : BaseFragment(), ICollabInviteView {

    val onTabSelectedListener: CustomTabLayout.OnTabSelectedListener = object : CustomTabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: CustomTabLayout.Tab) {
            actionLayoutManager?.setRightEnabled(false)
            updateActionBarState()
        }

        override fun onTabReselected(tab: CustomTabLayout.Tab) {}

        override fun onTabUnselected(tab: CustomTabLayout.Tab) {}
    }

    lateinit var collabInvitePresenter: CollabInvitePresenter
    lateinit var phoneAreaHolder: PhoneAreaHolder
    lateinit var mailAreaHolder: MailAreaHolder

    @ViewBind(value = R.id.comment_value)
    lateinit var commentValue: EditText

    @ViewBind(value = R.id.lin_collaberrole)
    lateinit var collaberRoleArea: View

    @ViewBind(value = R.id.collaber_role)
    lateinit var collaberRoleText: TextView

    @ViewBind(value = R.id.image_verify)
    lateinit var image_verify: ImageView


    @ViewBind(value = R.id.edit_verify)
    lateinit var editVerify: EditText

    @ViewBind(value = R.id.page_container)
    lateinit var pageContainer: PageContainer

    @ViewBind(value = R.id.view_verify)
    lateinit var viewVerify: View

    @ViewBind(value = R.id.content)
    lateinit var content: View
    lateinit var viewModel: CollaberInviteViewModel
    /**
     * Binding must run first so the annotated views exist before the holders and listeners below
     * use them.
     */
    private fun bindView(view: View) {
        ViewBinder.bind(this, view)
        mailAreaHolder = MailAreaHolder(this, view)
        phoneAreaHolder = PhoneAreaHolder(this, view)

        collaberRoleText.text = FileIconUtils.getCollaberRoleName(context, collaberRole)
        collaberRoleArea.setOnClickListener(RoleAreaClickListener(this@InviteOutsideCollabFragment))
        // Caps the note at 140 characters and shows the limit in the message.
        CybezoTextUtils.setMaxLength(commentValue, 140, getString(R.string.words_limited, 140.toString()))
        commentValue.setOnEditorActionListener(CommentEditorActionListener(this))

        image_verify.setOnClickListener(VerifyImageClickListener(this))

        editVerify.addTextChangedListener(EditVerifyTextWatcher(this))

        // The loading state stays up and content stays hidden until the picture-verify status is
        // known.
        pageContainer.setIsLoading(true)
        content.visibility = View.GONE
        viewModel.picVerifyStatus.c().a(AndroidSchedulers.mainThread()).c(PicVerifyConsumer(this))
        // A null status starts a fresh request; any other value shows the content at once.
        if (viewModel.picVerifyStatus.a() == null) {
            viewModel.requestPicVerifyStatus().b(PicVerifyObserver(this))
        } else {
            showContent()
        }
    }

    private fun isVerifyShown(): Boolean = viewVerify.isShown

    /**
     * Starts as editor until a role is picked; its constant name is what gets sent.
     */
    var collaberRole: CollaberRole = CollaberRole.editor
        private set

    override fun onCreateView(inflater: LayoutInflater?, savedInstanceState: Bundle?): View {
        // Inflated without a parent, so root layout params in the XML are not applied against a
        // container.
        val rootView = inflater!!.inflate(R.layout.invite_outside_collaber, null)
        bindView(rootView)
        return rootView
    }

    override fun updateActionBar(actionLayoutManager: ActionLayoutManager?) {
        super.updateActionBar(actionLayoutManager)
        actionLayoutManager?.update(ActionLayoutManager.Params.builder().leftText(getString(R.string.cancel)).rightText(getString(R.string.send))
                .rightClickListener(ActionBarSendClickListener(this)).showBack(false).rightEnabled(true)
                .build())
    }

    override fun handleException(throwable: Throwable?): Boolean {
        // Ignored exceptions skip the captcha handling but still go to the base handler.
        if (throwable != null && !ExceptionUtils.shouldIgnore(throwable)) {
            val exType = (throwable as? NetworkException)?.exceptionType
            // `in` is a Kotlin keyword, hence the backticks; the safe call gives a nullable
            // result, so `== true` treats non-network errors as no match.
            if (exType?.`in`(NetworkException.NetExcep.pic_captcha_code_missed, NetworkException.NetExcep.pic_captcha_code_incorrect) == true) {
                //刷新验证码
                viewModel.picVerifyStatus.a(true)
            } else if (isVerifyShown()) {
                //显示验证码时，主动刷新验证码
                viewModel.picVerifyStatus.a(true)
            }
        }
        return super.handleException(throwable)
    }

    override fun getPageTag(): String? {
        return InviteOutsideCollabFragment::class.java.simpleName
    }

    override fun isBackable(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            // Results are told apart by request code: 16 carries a role, 39 a country code.
            if (requestCode == 16) {
                // valueOf needs the extra to be an exact CollaberRole constant name; this pairs
                // with collaberRole.name sent in sendInvite.
                val role = CollaberRole.valueOf(data!!.getStringExtra("collaber_roles"))
                this.collaberRole = role
                collaberRoleText.text = FileIconUtils.getCollaberRoleName(context, role)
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
        // Scoped to the activity, so the same ViewModel is shared with other fragments of that
        // activity and outlives this fragment's view.
        viewModel = ViewModelProviders.of(activity!!).get(CollaberInviteViewModel::class.java)
        collabInvitePresenter = CollabInvitePresenter(this, viewModel.baseItem, viewModel.currentCollaber)
        collabInvitePresenter.view = this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // Closes the keyboard left open by the note field when the page stops.
        SystemHelper.hideKeyboard(commentValue)
    }

    internal fun showContent() {
        runOnLifecycle(ShowContentRunnable(this), Lifecycle.State.RESUMED)
    }

    internal fun loadVerifyImage() {
        // The captcha image is fetched per current user id.
        Glide.with(this).f()
                .a(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.b).a(R.color.verify_image_default).b(true).g())
                .a(SsoApi.getCaptchaUrl(AppDataCache.getUserInfo().id))
                .into(image_verify)
    }

    /**
     * Send is allowed only when the active mode's field is valid and, if the captcha is shown, its
     * trimmed input is non-empty.
     */
    internal fun updateActionBarState() {
        val isMailValid = if (mailAreaHolder.isEmailMode()) {
            mailAreaHolder.isEmailValid
        } else {
            phoneAreaHolder.isPhoneValid()
        }
        val availableVerify = !TextUtils.isEmpty(editVerify.text.toString().trim())
        val enable = isMailValid && (!isVerifyShown() || availableVerify)
        actionLayoutManager?.setRightEnabled(enable)
        // Both enabled and disabled flags are set together so they always agree.
        actionLayoutManager?.setRightDisabled(!enable)
    }

    /**
     * Checks run in order: empty input, inviting oneself, missing captcha, then a pending send;
     * each failure shows a toast and stops.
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
        // Stays empty when no captcha is shown.
        var verifyImage = ""
        if (isVerifyShown()) {
            if (TextUtils.isEmpty(editVerify.text)) {
                MessageToast.show(activity, getString(R.string.plese_enter_image_verify))
                return
            }
            verifyImage = editVerify.text.toString().trim()
        }
        // A loading dialog already up means a send is in flight, so a second tap is dropped.
        if (LoadingBuilder.isShown(activityContext.supportFragmentManager)) {
            return
        }
        // Not cancelable, so the user cannot dismiss it while the request runs.
        LoadingBuilder.builder().message(getString(R.string.sending)).cancelable(false).build().show(activity!!.supportFragmentManager)

        if (isMailMode) {
            val strRole = collaberRole.name
            val strNote = commentValue!!.text.toString().trim()
            collabInvitePresenter.inviteByEmail(mailValue, strRole, strNote, verifyImage)

        } else {
            val dialCode = phoneAreaHolder.countryCode()
            val strRole = collaberRole.name
            val strNote = commentValue!!.text.toString().trim()

            collabInvitePresenter.inviteByPhone(phoneValue, dialCode, strRole, strNote, verifyImage)
        }
    }
}
