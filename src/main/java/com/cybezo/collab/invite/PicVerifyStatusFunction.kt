/*
 * Maps a captcha status response to its need_captcha flag. It also stores that flag in the view
 * model's picVerifyStatus, so observers of that data see the same value the stream emits.
 */
package com.cybezo.collab.invite

import com.cybezo.model.DataTypes.CaptchaStatusResponse
import io.reactivex.functions.Function

class PicVerifyStatusFunction(private val viewModel: CollaberInviteViewModel) : Function<CaptchaStatusResponse, Boolean> {
    override fun apply(t: CaptchaStatusResponse): Boolean {
        return checkNeedCaptcha(t)
    }

    private fun checkNeedCaptcha(t: CaptchaStatusResponse): Boolean {
        viewModel.picVerifyStatus.setValue(t.need_captcha)
        return t.need_captcha
    }
}
