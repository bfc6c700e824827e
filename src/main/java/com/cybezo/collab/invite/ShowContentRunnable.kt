package com.cybezo.collab.invite

import android.view.View

/**
 * The form shows in place of the loading state.
 */
class ShowContentRunnable(private val fragment: InviteOutsideCollabFragment) : Runnable {
    override fun run() {
        fragment.pageContainer.setIsLoading(false)
        fragment.content.visibility = View.VISIBLE
        fragment.updateActionBarState()
    }
}
