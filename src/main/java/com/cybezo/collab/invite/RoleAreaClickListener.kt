package com.cybezo.collab.invite

import android.view.View

/**
 * Opens the role picker with the role chosen so far.
 */
class RoleAreaClickListener(private val fragment: InviteOutsideCollabFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.collabInvitePresenter.openRoleSelection(fragment, fragment.collaberRole)
    }
}
