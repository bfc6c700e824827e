package com.cybezo.process.approval.view

import java.io.Serializable

/**
 * The list of an approval's files: told when its rows changed or could not be loaded.
 */
interface IApprovalFileView {
    fun onItemsLoaded(items: List<Serializable>)

    fun onLoadFailed()

    /**
     * The failure was shown; the list may be loaded again.
     */
    fun onRetry()
}
