package com.cybezo.collab.invite

import android.view.View

/**
 * The action bar's send button sends the invitation.
 */
class ActionBarSendClickListener(private val fragment: InviteOutsideCollabFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.sendInvite()
    }
}
