package com.cybezo.collab.invite

import android.text.Editable
import android.text.TextWatcher

/**
 * An edit of the field decides again whether send is enabled.
 */
class EditVerifyTextWatcher(private val fragment: InviteOutsideCollabFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        fragment.updateActionBarState()
    }
}
