/*
 * Decides where the launching activity's intent leads, trying handlers in a fixed order:
 * third-party login, permissions, APK update, login state, launcher shortcuts, message extras, WAP
 * URIs and finally external upload or a plain redirect. RouterManager holds the intent data in
 * between and is cleared once the update or a logged-in route takes over. routeIntent returns true
 * when a handler took the intent, and false when it sent the user to login or fell through to
 * checkExternalUpload. CheckExternalUploadCallback reaches back into this presenter through page.
 */
package com.cybezo.router

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.cybezo.CybezoRedirector
import com.cybezo.base.baseutils.SystemPermissionHelper
import com.cybezo.base.baseutils.ThirdPartyRedirect
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.eventprocesser.BaseEventPresenter
import com.cybezo.ext.framework.AppStateManager
import com.cybezo.login.UserLoginActivity
import com.cybezo.model.DataTypes
import com.cybezo.model.UpdateResponse
import com.cybezo.model.config.CybezoConfiguration
import com.cybezo.model.config.SettingProvider
import com.cybezo.model.json.JSON
import com.cybezo.model.message.Message
import com.cybezo.net.NetworkManager
import com.cybezo.update.UpdateManager
import com.cybezo.workbench.message.presenter.MessageListPresenter
import java.io.Serializable

class RouterFilterPresenter : BaseEventPresenter {
    /**
     * pageInterface is already set by the super constructor when these property initializers run.
     */
    private val preExternalUploadPresenter = PreExternalUploadPresenter(pageInterface)
    private val messageListPresenter = MessageListPresenter(pageInterface, null)
    private val loadingText = "loading"

    constructor(pageInterface: BasePageInterface) : super(pageInterface)

    internal val page: BasePageInterface
        get() = pageInterface

    val activityIntent: Intent
        get() {
            val activity = pageInterface.activityContext
            return activity.intent
        }

    /**
     * 分发路由
     *
     * @return 是否有分发或拦截
     */
    fun routeIntent(): Boolean {
        // Third-party login is checked before the intent data is stored, so such a link never
        // reaches RouterManager.
        if(handleThirdPartyLogin()){
            return true
        }
        RouterManager.setIntentData(activityIntent)

        // Without every required permission the user goes to login and the intent data stays
        // stored.
        if (!SystemPermissionHelper.hasPermissions(context,
                        *SystemPermissionHelper.PERMISSIONS)) {
            CybezoRedirector.toLogin(context)
            return false
        }
        if (handleApkUpdate()) {
            RouterManager.setIntentData(null)
            return true
        }

        // When login is needed the stored intent data is kept rather than cleared.
        if (checkLoginRequired()) {
            return false
        }
        RouterManager.setIntentData(null)
        // Handlers short-circuit in order; only when the message and WAP handlers both decline
        // does checkExternalUpload run, and the result is then false.
        return if (handleShortcutAction()) {
            true
        } else handleMessageIntent() || RouterManager.handleWapUri(pageInterface.activityContext,
                activityIntent.data, RouterManager.UriFrom.wap) || run {
            checkExternalUpload()
            false
        }
    }

    private fun handleThirdPartyLogin(): Boolean{
        val uri=activityIntent?.data
        // The expected scheme is the enterprise prefix followed by "login"; the loginInfo query
        // parameter is parsed as an AutoLoginResponse and passed on under "third_login_response".
        val scheme=CybezoConfiguration.ENTERPRISE_INFO + "login"
        if(uri != null && uri.scheme==scheme){
            //处理第三方登录
            val autoLoginResponse= JSON.parseObject(uri.getQueryParameter("loginInfo")
                    , DataTypes.AutoLoginResponse::class.java) as DataTypes.AutoLoginResponse
            val data=Bundle()
            data.putSerializable("third_login_response",autoLoginResponse as Serializable)
            CybezoRedirector.toThirdPartyLogin(context,data)
            return true
        }
        return false
    }

    private fun handleShortcutAction(): Boolean {
        val action = activityIntent.action
        if (!TextUtils.isEmpty(action)) {
            var bundle: Bundle? = null
            // Only these three shortcut actions produce a bundle; any other action returns false.
            when (action) {
                "com.cybezo.zjut.shortcut.common_use", "com.cybezo.zjut.shortcut.recent_use", "com.cybezo.zjut.shortcut.offline" -> {
                    bundle = Bundle()
                    bundle.putString("JUMP_ACTION", action)
                }
            }
            if (bundle != null) {
                CybezoRedirector.toMain(context, bundle)
                return true
            }
        }
        return false

    }

    private fun handleApkUpdate(): Boolean {
        val intent = activityIntent
        if (intent.hasExtra("apk_update")) {
            var update: UpdateResponse? = null
            try {
                // A wrongly typed extra is caught and printed, leaving update null so the method
                // returns false.
                update = intent.getSerializableExtra("apk_update") as UpdateResponse
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (update != null) {
                ThirdPartyRedirect.open(
                        pageInterface.activityContext,
                        UpdateManager.getUpdateIntent(context, update))
                return true
            }
        }
        return false
    }

    private fun checkLoginRequired(): Boolean {
        // Reads as no token, or (keep-login off and not logged in): a missing token always forces
        // login, while a token with keep-login off and no login state also does.
        if (!NetworkManager.hasToken() || !SettingProvider.isKeepLoginInState && !AppStateManager.isLogin()) {
            redirectToLogin()
            return true
        }
        return false
    }

    private fun handleMessageIntent(): Boolean {
        try {
            val intent = activityIntent
            // Any exception, including a failed cast of the extra, returns false; true comes only
            // when openMessage reports it opened the message.
            if (intent.hasExtra("message")) {
                val message = intent.getSerializableExtra("message") as Message
                if (messageListPresenter.openMessage(message)) {
                    return true
                }
            }
        } catch (e: Exception) {
            return false
        }

        return false
    }

    private fun checkExternalUpload() {
        val callback = CheckExternalUploadCallback(this)
        // When the upload presenter declines the intent, it is redirected and this activity
        // finishes; otherwise the callback takes over.
        if (!preExternalUploadPresenter.handleIntent(activityIntent, callback)) {
            redirect(activityIntent)
        }

    }

    private fun redirectToLogin() {
        // If a login screen is already in the stack, the app returns to it instead of opening
        // another one.
        if (AppStateManager.hasActivity(UserLoginActivity::class.java)) {
            CybezoRedirector.backToLogin(context)
            return
        }
        CybezoRedirector.toLogin(context)
    }

    private fun redirect(intent: Intent) {
        CybezoRedirector.redirect(pageInterface, intent)
        finishWithoutAnimation()
    }

    private fun finishWithoutAnimation() {
        pageInterface.activityContext.supportFinishAfterTransition()
        // Zero enter and exit animations make the router activity close without a visible
        // transition.
        pageInterface.activityContext.overridePendingTransition(0, 0)
    }
}
