package com.cybezo.collab.invite

import android.view.View

/**
 * A tap on the captcha picture draws a new captcha.
 */
class VerifyImageClickListener(private val fragment: InviteOutsideCollabFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.loadVerifyImage()
    }
}
