package com.cybezo.collab.invite

import android.view.View
import io.reactivex.functions.Consumer
import rxdata.RxData

/**
 * Once it is known whether the captcha is needed: shows it with a new picture and an empty
 * field, or hides it, then shows the form.
 */
class PicVerifyConsumer(private val fragment: InviteOutsideCollabFragment) : Consumer<RxData.DataWrap<Boolean>> {
    override fun accept(status: RxData.DataWrap<Boolean>) {
        if (status.isEmpty) {
            return
        }
        if (status.value) {
            fragment.viewVerify.visibility = View.VISIBLE
            fragment.editVerify.setText("")
            fragment.loadVerifyImage()
        } else {
            fragment.viewVerify.visibility = View.GONE
        }
        fragment.showContent()
    }
}
