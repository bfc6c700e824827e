package com.cybezo.collab.invite

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/**
 * The keyboard's send action, or Enter, in a field of the invitation sends it.
 */
class CommentEditorActionListener(private val fragment: InviteOutsideCollabFragment) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                fragment.sendInvite()
            }
            return true
        }
        return false
    }
}
