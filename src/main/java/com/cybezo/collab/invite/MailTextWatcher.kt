/*
 * Recomputes whether Send is enabled after each change to the email text. The before and during
 * callbacks are left empty.
 */
package com.cybezo.collab.invite

import android.text.Editable
import android.text.TextWatcher

class MailTextWatcher(private val holder: InviteOutsideCollabFragment.MailAreaHolder) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        holder.fragment.updateActionBarState()
    }
}
