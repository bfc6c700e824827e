/*
 * Lets the email field's keyboard send action or Enter key call sendInvite, and consumes those
 * events.
 */
package com.cybezo.collab.invite

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class MailEditorActionListener(private val holder: InviteOutsideCollabFragment.MailAreaHolder) : TextView.OnEditorActionListener {

    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            // A hardware Enter produces both down and up events, and only the down sends, so one
            // press sends once.
            if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                holder.fragment.sendInvite()
            }
            return true
        }
        return false
    }
}
