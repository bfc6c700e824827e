/*
 * Page view model for inviting collaborators. It holds the item and the collaborator being worked
 * on. It also reports whether the signed-in user needs a picture captcha: it asks for the cached
 * user's captcha status and maps the reply through PicVerifyStatusFunction.
 */
package com.cybezo.collab.invite

import com.cybezo.api.SsoApi
import com.cybezo.base.framework.BasePageInterface
import com.cybezo.base.framework.mvvm.PageViewModel
import com.cybezo.model.AppDataCache
import com.cybezo.model.item.BaseItem
import com.cybezo.model.user.Collaber
import com.cybezo.net.scene.NetEngine
import io.reactivex.Observable
import rxdata.RxData

class CollaberInviteViewModel(pageInterface: BasePageInterface) : PageViewModel(pageInterface) {
    val picVerifyStatus = RxData<Boolean>()
    /**
     * lateinit: reading it before it is assigned throws.
     */
    lateinit var baseItem:BaseItem
    var currentCollaber:Collaber? = null

    fun requestPicVerifyStatus(): Observable<Boolean> {
        val userInfo = AppDataCache.getUserInfo()
        val ob = NetEngine.request(SsoApi.getCaptchaStatus(userInfo.id)).toObservable().map(PicVerifyStatusFunction(this))
        return ob
    }
}
